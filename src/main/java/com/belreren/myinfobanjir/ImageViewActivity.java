/*
 * Reads the camera image URL from the launching intent and hands it to GetCameraImage. The task
 * downloads and decodes the image off the main thread while a non-cancelable progress dialog is
 * up. It then puts the bitmap into the camera image view and dismisses the dialog. A failed
 * download, or a body that is not an image, leaves the view as the layout set it.
 */
package com.belreren.myinfobanjir;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Shows the image of the camera whose URL is passed as the "CamURL" extra.
 */
public class ImageViewActivity extends AppCompatActivity
{
    /**
     * Assigned in onCreate before the task starts, so onPostExecute finds it set.
     */
    ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_view);

        Toolbar toolbar = (Toolbar) findViewById(R.id.iv_toolbar);
        toolbar.setLogo(R.mipmap.ic_launcher);

        imageView = (ImageView) findViewById(R.id.camera_image);

        // A missing extra gives null, whose trim call throws inside doInBackground. That exception
        // is caught and the task ends with a null image.
        new GetCameraImage(this).execute(getIntent().getStringExtra("CamURL"));
    }

    public class GetCameraImage extends AsyncTask<String, Void, Bitmap>
    {
        private ProgressDialog dialog;

        public GetCameraImage(Context context) {
            dialog = new ProgressDialog(context);
        }

        @Override
        protected void onPreExecute()
        {
            dialog.setMessage("Loading Camera Image...");
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected Bitmap doInBackground(String... params)
        {
            Bitmap image = null;
            try
            {
                // The body is decoded whatever the HTTP status, so an error page yields a null
                // bitmap rather than an exception.
                HttpResponse response = new DefaultHttpClient().execute(new HttpGet(params[0].trim()));
                InputStream stream = response.getEntity().getContent();
                image = BitmapFactory.decodeStream(stream);
                stream.close();
            }
            catch(Exception e)
            {
                Log.d("Error: ", "" + e.getMessage());
            }
            // Null when the download failed or the answer was not an image.
            return image;
        }

        @Override
        protected void onPostExecute(Bitmap image)
        {
            if (image != null)
            {
                imageView.setImageBitmap(image);
            }

            if(dialog.isShowing())
            {
                dialog.setCancelable(true);
                dialog.dismiss();
            }
        }
    }
}
