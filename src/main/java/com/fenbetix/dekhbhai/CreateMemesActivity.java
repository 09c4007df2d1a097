/*
 * Lets the user pick a picture with the system content picker, then writes the typed caption onto
 * a copy of it and saves that as a JPEG. onActivityResult fills picture, which onSave needs;
 * without it onSave only shows a toast. A good save returns RESULT_OK and finishes.
 */
package com.fenbetix.dekhbhai;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Makes a meme: the user picks a picture and types a caption, which is drawn along the bottom of
 * the picture and saved as a JPEG into the private "UserImage" folder that My Memes lists.
 */
public class CreateMemesActivity extends AppCompatActivity {

    private static final int PICK_IMAGE = 1;
    /**
     * Null until a pick decodes; onSave only reads it and draws on a copy.
     */
    private Bitmap picture;
    private ImageView memeImage;
    private EditText caption;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_memes);
        memeImage = findViewById(R.id.meme_image);
        caption = findViewById(R.id.caption);
    }

    public void onPick(View view) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, PICK_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            try {
                InputStream in = getContentResolver().openInputStream(data.getData());
                // decodeStream gives null for data it cannot decode, so picture can be null again
                // afterwards.
                picture = BitmapFactory.decodeStream(in);
                in.close();
                memeImage.setImageBitmap(picture);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void onSave(View view) {
        if (picture == null) {
            Toast.makeText(this, R.string.pick_picture_first, Toast.LENGTH_SHORT).show();
            return;
        }
        // Canvas needs a mutable bitmap, which a decoded one need not be, so the text goes onto a
        // copy.
        Bitmap meme = picture.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(meme);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Text is a tenth of the width: a 1080 px picture gets 108 px text, a baseline 54 px above
        // the bottom and a 13.5 px outline.
        paint.setTextSize(meme.getWidth() / 10f);
        paint.setTextAlign(Paint.Align.CENTER);
        float x = meme.getWidth() / 2f;
        float y = meme.getHeight() - paint.getTextSize() / 2;
        String text = caption.getText().toString();
        // Black stroke first, then white fill at the same spot, giving outlined letters that read
        // on any background.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(paint.getTextSize() / 8);
        paint.setColor(Color.BLACK);
        canvas.drawText(text, x, y, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        canvas.drawText(text, x, y, paint);
        // The timestamp in the name keeps saves from overwriting each other.
        File file = new File(getDir("UserImage", Context.MODE_PRIVATE), "meme" + System.currentTimeMillis() + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            meme.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            setResult(RESULT_OK);
            finish();
        } catch (Exception e) {
            // On failure the activity stays open so the user can try again.
            Toast.makeText(this, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
        }
    }
}
