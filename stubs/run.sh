#!/usr/bin/env bash
# Installs what the build and the stand-ins need, starts the stand-in servers (servers.js) with the
# settings that point the app at them, then runs the tests (run.sh test) or the app in its host,
# Robolectric (run.sh start), and stops the stand-ins again.
set -e
cd "$(dirname "$0")/.."
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
  apt-get update -qq && apt-get install -y -qq aapt android-framework-res
fi
(cd stubs && npm ci --no-audit --no-fund --silent)

out=target/stubs
rm -rf $out && mkdir -p $out
openssl req -x509 -newkey rsa:2048 -nodes -days 30 -subj /CN=localhost -keyout $out/key.pem -out $out/cert.pem \
  -addext "subjectAltName=IP:127.0.0.1,DNS:images.example,DNS:wallpapers.example,DNS:localhost" 2>/dev/null
keytool -importcert -noprompt -alias stubs -file $out/cert.pem -keystore $out/trust.p12 -storetype PKCS12 -storepass changeit >/dev/null
echo '127.0.0.1 images.example wallpapers.example localhost' > $out/hosts
endpoint() { echo "<Endpoint><ServiceName>$1</ServiceName><Hostname>127.0.0.1:$2</Hostname><Http>false</Http><Https>true</Https></Endpoint>"; }
echo "<XmlFile><Regions><Region><Name>us-west-2</Name><Domain>amazonaws.com</Domain>$(endpoint s3 4569)$(endpoint cognito-identity 4570)</Region></Regions></XmlFile>" > $out/regions.xml

node stubs/servers.js $out > $out/servers.log 2>&1 &
trap "kill $! 2>/dev/null" EXIT
for i in $(seq 100); do grep -q ready $out/servers.log && break; sleep 0.2; done
grep -q ready $out/servers.log || { cat $out/servers.log; exit 1; }

case "$1" in
  start) mvn -B -q test -Dtest=AppHost -Dsurefire.failIfNoSpecifiedTests=false ;;
  *) mvn -B test "${@:2}" ;;
esac
