// Stand-ins for the servers the app reaches, all on 127.0.0.1 over TLS with the certificate that
// run.sh makes: the S3 bucket "dekhbhai" (s3rver, seeded from bucket/), the Cognito identity pool
// (hands out s3rver's key) and the two image hosts (serve each bucket key on port 443).
// Usage: node servers.js <folder holding key.pem and cert.pem>
'use strict';
const fs = require('fs');
const https = require('https');
const path = require('path');
const crypto = require('crypto');
const { Readable } = require('stream');
const S3rver = require('s3rver');
const FilesystemStore = require('s3rver/lib/stores/filesystem');

const dir = process.argv[2];
const tls = { key: fs.readFileSync(path.join(dir, 'key.pem')), cert: fs.readFileSync(path.join(dir, 'cert.pem')) };
const S3_PORT = 4569, COGNITO_PORT = 4570, IMAGES_PORT = 443;

// s3rver lists no common prefix for keys two levels below a "/" delimiter: list without the
// delimiter and group the keys here.
const listObjects = FilesystemStore.prototype.listObjects;
FilesystemStore.prototype.listObjects = async function (bucket, options) {
  const { delimiter, prefix = '' } = options;
  const all = await listObjects.call(this, bucket, { ...options, delimiter: '' });
  if (!delimiter) return all;
  const prefixes = new Set();
  const objects = all.objects.filter(o => {
    const idx = o.key.indexOf(delimiter, prefix.length);
    if (idx !== -1) prefixes.add(o.key.slice(0, idx + 1));
    return idx === -1;
  });
  return { ...all, objects, commonPrefixes: [...prefixes].sort() };
};

const s3 = new S3rver({ address: '127.0.0.1', port: S3_PORT, ...tls, silent: true,
  directory: path.join(dir, 's3'), configureBuckets: [{ name: 'dekhbhai' }] });

// The AWS SDK sends PutObject and UploadPart bodies aws-chunked; s3rver would store the framing.
s3.middleware.unshift(async (ctx, next) => {
  const headers = ctx.req.headers;
  if (headers['x-amz-content-sha256'] === 'STREAMING-AWS4-HMAC-SHA256-PAYLOAD') {
    const body = await readAll(ctx.req);
    const parts = [];
    for (let at = 0; ;) {
      const eol = body.indexOf('\r\n', at);
      const size = parseInt(body.toString('latin1', at, eol).split(';')[0], 16);
      if (!size) break;
      parts.push(body.subarray(eol + 2, eol + 2 + size));
      at = eol + 2 + size + 2;
    }
    headers['content-length'] = headers['x-amz-decoded-content-length'];
    const encoding = (headers['content-encoding'] || '').split(',').map(s => s.trim()).filter(s => s && s !== 'aws-chunked');
    if (encoding.length) headers['content-encoding'] = encoding.join(','); else delete headers['content-encoding'];
    ctx.req = Readable.from([Buffer.concat(parts)]);
  }
  await next();
});

function readAll(stream) {
  return new Promise((resolve, reject) => {
    const chunks = [];
    stream.on('data', c => chunks.push(c)).on('end', () => resolve(Buffer.concat(chunks))).on('error', reject);
  });
}

function listFiles(root, sub = '') {
  return fs.readdirSync(path.join(root, sub), { withFileTypes: true }).flatMap(e =>
    e.isDirectory() ? listFiles(root, path.posix.join(sub, e.name)) : [path.posix.join(sub, e.name)]);
}

const cognito = https.createServer(tls, async (req, res) => {
  const target = req.headers['x-amz-target'] || '';
  const { IdentityId = 'us-west-2:' + crypto.randomUUID() } = JSON.parse((await readAll(req)).toString() || '{}');
  let body;
  if (target.endsWith('.GetId')) {
    body = { IdentityId };
  } else if (target.endsWith('.GetCredentialsForIdentity')) {
    body = { IdentityId, Credentials: { AccessKeyId: 'S3RVER', SecretKey: 'S3RVER',
      SessionToken: crypto.randomUUID(), Expiration: Math.floor(Date.now() / 1000) + 3600 } };
  } else {
    res.writeHead(400, { 'Content-Type': 'application/x-amz-json-1.1' });
    return res.end(JSON.stringify({ __type: 'InvalidParameterException', message: 'unknown target ' + target }));
  }
  res.writeHead(200, { 'Content-Type': 'application/x-amz-json-1.1' });
  res.end(JSON.stringify(body));
});

const images = https.createServer(tls, (req, res) => {
  https.get({ host: '127.0.0.1', port: S3_PORT, path: '/dekhbhai' + req.url, ca: tls.cert }, up => {
    res.writeHead(up.statusCode, { 'Content-Type': up.headers['content-type'] || 'application/octet-stream' });
    up.pipe(res);
  }).on('error', () => { res.writeHead(502); res.end(); });
});

(async () => {
  await s3.run();
  const bucket = path.join(__dirname, 'bucket');
  for (const key of listFiles(bucket)) {
    await s3.store.putObject({ bucket: 'dekhbhai', key, content: fs.readFileSync(path.join(bucket, key)),
      metadata: { 'content-type': key.endsWith('.png') ? 'image/png' : 'image/jpeg' } });
  }
  await new Promise(r => cognito.listen(COGNITO_PORT, '127.0.0.1', r));
  await new Promise(r => images.listen(IMAGES_PORT, '127.0.0.1', r));
  console.log('stand-ins ready');
})().catch(e => { console.error(e); process.exit(1); });
