/*
 * Lists the files in the app's videos folder by name, in sorted order, and plays a tapped one in
 * the VideoView on the same screen.
 */
package zbr.smcont.videoinvitationcardmakerweddingandbirthday;

import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Lists the videos SMCNTRSUNDMNCTS_MakeCard saved, by name, and plays the one tapped.
 */
public class SMCNTRSUNDMNCTS_Saved_Videos extends AppCompatActivity {

    ListView videos_list;
    VideoView video_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.smcntrsundmncts_saved_videos);
        videos_list = findViewById(R.id.videos_list);
        video_view = findViewById(R.id.video_view);

        final File dir = new File(Environment.getExternalStorageDirectory().getPath() + "/VideoInvitationMaker/MyCreation/videos/");
        final ArrayList<String> names = new ArrayList<>();
        // listFiles gives null when the folder is missing or unreadable; the list then stays empty
        // instead of failing.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                names.add(file.getName());
            }
        }
        // The adapter holds this same list, so sorting it keeps names.get(i) in step with the row
        // tapped. Names compare as plain strings, so "a10" sorts before "a9".
        Collections.sort(names);
        videos_list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        videos_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Each tap replaces the path and starts playback of the new file.
                video_view.setVideoPath(new File(dir, names.get(i)).getPath());
                video_view.start();
            }
        });
    }
}
