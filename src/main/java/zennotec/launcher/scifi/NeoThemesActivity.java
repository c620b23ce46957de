/*
 * Listens to the "NeoThemes" node of Firebase Realtime Database, maps each child to a NeoThemes
 * object, and loads every thumbnail URL into a single ImageView with Glide. onCreate attaches the
 * listener through loadTheme and keeps it in themesListener, and onDestroy detaches that same
 * listener, so loadTheme must have run before destruction.
 */
package zennotec.launcher.scifi;

import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

public class NeoThemesActivity extends AppCompatActivity {
    /**
     * Rebuilt from scratch on every database change, so it always mirrors the current children of
     * the node.
     */
    ArrayList<NeoThemes> neoThemesList = new ArrayList<>();
    ImageView dummyImg ;
    ValueEventListener themesListener;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.neo_themes);
        dummyImg = findViewById(R.id.imageView9);

        loadTheme();
    }

    @Override
    protected void onDestroy() {
        // Removal matches on the listener object, so a fresh reference to the same path can detach
        // it.
        FirebaseDatabase.getInstance().getReference("NeoThemes").removeEventListener(themesListener);
        super.onDestroy();
    }

    /**
     * The listener stays attached until onDestroy; each data change rebuilds the list from the
     * full child set.
     */
    void loadTheme(){
        neoThemesList.clear();
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        DatabaseReference reference = database.getReference("NeoThemes");

        themesListener = reference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                neoThemesList.clear();
                // Children arrive in the database's key order, and each one is mapped onto the
                // thumb_url property.
                for (DataSnapshot child : snapshot.getChildren()){
                    NeoThemes theme = child.getValue(NeoThemes.class);
                    neoThemesList.add(theme);
                }
                for(int i = 0 ; i<neoThemesList.size() ; i++){
                    String img_url = neoThemesList.get(i).getThumb_url();
                    Log.e("load_img" , String.valueOf(img_url));
                    // Every URL loads into the same view, so each request replaces the previous
                    // one and the last child's thumbnail is the one left showing.
                    Glide.with(NeoThemesActivity.this).load(img_url).into(dummyImg);

                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });

    }
}
