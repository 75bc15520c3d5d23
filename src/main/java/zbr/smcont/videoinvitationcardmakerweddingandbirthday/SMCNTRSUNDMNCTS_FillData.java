package zbr.smcont.videoinvitationcardmakerweddingandbirthday;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The launcher: the card's details and one of the nine templates. Next opens
 * SMCNTRSUNDMNCTS_MakeCard with "first" set, which makes it show these texts.
 */
public class SMCNTRSUNDMNCTS_FillData extends AppCompatActivity {

    EditText his_n, her_n, date, time, venue, area, city;
    Spinner template;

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
}
