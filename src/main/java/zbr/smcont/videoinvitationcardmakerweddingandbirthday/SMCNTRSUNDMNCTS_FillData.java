/*
 * Collects the invitation's texts and a template choice, then starts SMCNTRSUNDMNCTS_MakeCard. On
 * Next, the chosen template's drawable is first written as a PNG to external storage. Only then
 * does the activity start, with the seven texts, "first" and the spinner position as "choice", so
 * the file is in place before MakeCard reads it.
 */
package zbr.smcont.videoinvitationcardmakerweddingandbirthday;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The launcher: the card's details and one of the nine templates. Next opens
 * SMCNTRSUNDMNCTS_MakeCard with "first" set, which makes it show these texts, after writing the
 * chosen template to the temp.png that MakeCard draws and exports as the card's background.
 */
public class SMCNTRSUNDMNCTS_FillData extends AppCompatActivity {

    EditText his_n, her_n, date, time, venue, area, city;
    Spinner template;
    /**
     * Indexed by spinner position, so it must keep the same order and count as the nine "Template"
     * entries; position 0 gives img1 and position 8 gives img9.
     */
    int[] images = {R.drawable.img1, R.drawable.img2, R.drawable.img3, R.drawable.img4, R.drawable.img5,
            R.drawable.img6, R.drawable.img7, R.drawable.img8, R.drawable.img9};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.smcntrsundmncts_fill_data);
        his_n = findViewById(R.id.his_n);
        her_n = findViewById(R.id.her_n);
        date = findViewById(R.id.date);
        time = findViewById(R.id.time);
        venue = findViewById(R.id.venue);
        area = findViewById(R.id.area);
        city = findViewById(R.id.city);
        template = findViewById(R.id.template);

        // Position i is template img(i + 1), the "choice" MakeCard and EditCard read.
        ArrayAdapter<String> templates = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item);
        for (int i = 1; i <= 9; i++) {
            templates.add("Template " + i);
        }
        template.setAdapter(templates);

        findViewById(R.id.next_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs on the main thread before startActivity, so the template file is complete
                // when the next screen opens; a failed write is only logged and the screen still
                // starts.
                saveTemplate(images[template.getSelectedItemPosition()]);
                Intent intent = new Intent(SMCNTRSUNDMNCTS_FillData.this, SMCNTRSUNDMNCTS_MakeCard.class);
                intent.putExtra("first", true);
                intent.putExtra("his_n", his_n.getText().toString());
                intent.putExtra("her_n", her_n.getText().toString());
                intent.putExtra("date", date.getText().toString());
                intent.putExtra("time", time.getText().toString());
                intent.putExtra("venue", venue.getText().toString());
                intent.putExtra("area", area.getText().toString());
                intent.putExtra("city", city.getText().toString());
                intent.putExtra("choice", template.getSelectedItemPosition());
                startActivity(intent);
            }
        });
    }

    /**
     * Overwrites temp.png on each call, so only the latest choice is kept. mkdirs is harmless when
     * the folder already exists, and try-with-resources closes the stream even when compress
     * throws. PNG is lossless, so the quality of 100 has no effect.
     */
    void saveTemplate(int id) {
        File dir = new File(Environment.getExternalStorageDirectory(), "VideoInvitationMaker/Filtered_Template");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "temp.png"))) {
            BitmapFactory.decodeResource(getResources(), id).compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
