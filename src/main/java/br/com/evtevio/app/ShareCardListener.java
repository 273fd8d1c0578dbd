/*
 * Draws the verse and caption onto a 1080x1080 PNG card and saves it in the app cache. It then
 * opens a share chooser with the image, exposed through FileProvider, and the verse as text.
 * Wrapping is done by MainActivity.drawWrappedText, whose return value places the caption below
 * the verse. Any failure along the way ends in one generic toast.
 */
package br.com.evtevio.app;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;

public final class ShareCardListener implements View.OnClickListener {
    public final MainActivity activity;
    public final String verse;
    public final String caption;

    public ShareCardListener(MainActivity mainActivity, String str, String str2) {
        this.activity = mainActivity;
        this.verse = str;
        this.caption = str2;
    }

    @Override public void onClick(View v) {
        int side;
        try {
            // Square canvas: width and height are both 1080 px.
            int width = side = 1080;
            Bitmap bitmap = Bitmap.createBitmap(width, side, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint(1);
            // Diagonal gradient from the top-left to the bottom-right corner between two dark
            // colours, clamped at the edges.
            paint.setShader(new LinearGradient(0.0f, 0.0f, width, side, new int[]{Color.rgb(12, 24, 42), Color.rgb(28, 48, 70)}, null, Shader.TileMode.CLAMP));
            canvas.drawRect(0.0f, 0.0f, width, side, paint);
            paint.setShader(null);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(4.0f);
            paint.setColor(Color.rgb(214, 179, 106));
            // The border is inset 36 px on every side: 1080 - 36 = 1044.
            canvas.drawRoundRect(new RectF(36.0f, 36.0f, 1044.0f, 1044.0f), 40.0f, 40.0f, paint);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.rgb(232, 203, 139));
            paint.setTextSize(36.0f);
            paint.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
            canvas.drawText("RAÍZES · VERSÍCULO DA SEMANA", 92.0f, 170.0f, paint);
            paint.setColor(Color.rgb(246, 242, 233));
            paint.setTextSize(78.0f);
            paint.setTypeface(Typeface.create("serif", Typeface.BOLD));
            // Text column width: 1080 minus a 92 px margin on each side = 896.
            float maxWidth = 896;
            float bottom = MainActivity.drawWrappedText(canvas, verse, paint, 330.0f, maxWidth, 95.0f);
            paint.setColor(Color.rgb(174, 186, 203));
            paint.setTextSize(40.0f);
            paint.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
            // The caption starts 80 px below the y value returned for the verse, so a longer verse
            // pushes the caption down.
            MainActivity.drawWrappedText(canvas, caption, paint, bottom + 80.0f, maxWidth, 58.0f);
            paint.setColor(Color.rgb(214, 179, 106));
            paint.setTextSize(30.0f);
            // The footer sits at a fixed y of 930, whatever height the caption reached.
            canvas.drawText("Leia em família. Conversem com carinho.", 92.0f, 930.0f, paint);
            File directory = new File(activity.getCacheDir(), "share_cards");
            // If the directory neither exists nor can be created, the IllegalStateException lands
            // in the catch below.
            if (directory.exists() || directory.mkdirs()) {
                // The file name is fixed, so each share overwrites the previous card.
                File output = new File(directory, "versiculo-semana.png");
                try (FileOutputStream out = new FileOutputStream(output)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                // The bitmap is recycled only after the PNG is written. An exception before this
                // point skips recycling.
                bitmap.recycle();
                // The authority is the package name plus ".fileprovider" and must match the
                // FileProvider declared for the app.
                Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", output);
                // Flag 1 is FLAG_GRANT_READ_URI_PERMISSION, which lets the receiving app read the
                // content URI.
                Intent intent = new Intent("android.intent.action.SEND").setType("image/png").putExtra("android.intent.extra.STREAM", uri).putExtra("android.intent.extra.TEXT", verse.concat(" · Raízes")).addFlags(1);
                activity.startActivity(Intent.createChooser(intent, "Compartilhar cartão"));
            } else {
                throw new IllegalStateException("share_directory_failed");
            }
        } catch (Exception error) {
            Toast.makeText(activity, "Não foi possível preparar o cartão agora.", Toast.LENGTH_LONG).show();
        }
    }
}
