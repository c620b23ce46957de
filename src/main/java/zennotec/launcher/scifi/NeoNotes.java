/*
 * Shows saved notes as a newest-first list, lets the user add, edit and delete them through
 * dialogs, and plays a short fade-in intro before the list appears. All notes live as one Gson
 * JSON array under the key "list" in the "data" SharedPreferences, stored oldest first. Each write
 * re-reads or rebuilds that array, then reverses a copy for display. The inner NotesAdapter owns
 * the displayed list, and its row and dialog handlers save changes back in stored order. Sizes,
 * paddings and margins are computed as integer percentages of the screen width or height.
 */
package zennotec.launcher.scifi;

import static android.content.Context.MODE_PRIVATE;

import android.animation.Animator;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import zennotec.launcher.scifi.utils.NotesGetSet;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.jetbrains.annotations.NotNull;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

public class NeoNotes extends Fragment {
    LinearLayout mainLay;
    TextView createnew;
    RecyclerView recyclerView;
    /**
     * Hold the title, description and timestamp of the note being submitted from the create
     * dialog, and are read back when the new NotesGetSet is built.
     */
    String tittle , description , time ;
    /**
     * Pixel size of the display, taken once in onCreateView; every padding, margin and dialog size
     * below is an integer percentage of these.
     */
    int screenWidth , screenHeight ;
    /**
     * Theme colours from Constants: color1 becomes the text colour and color2 tints the delete
     * icons.
     */
    int color1 , color2 ;
    int textColor ;
    Typeface typeface ;
    /**
     * Set in onAttach, which runs before onCreateView, so the Constants lookups there have a
     * context to use.
     */
    Context context ;

    public NeoNotes() {

    }


    @Override
    public void onAttach(@NonNull @org.jetbrains.annotations.NotNull Context context) {
        super.onAttach(context);
        this.context = context ;
    }

    @Nullable
    @org.jetbrains.annotations.Nullable
    @Override
    public View onCreateView(@NonNull @org.jetbrains.annotations.NotNull LayoutInflater inflater, @Nullable @org.jetbrains.annotations.Nullable ViewGroup container, @Nullable @org.jetbrains.annotations.Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.neo_notes, container, false);
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        color1 = Constants.getColor1(context);
        color2 = Constants.getColor2(context);
        typeface = Constants.getTypeface(context);
        textColor = color1 ;
        mainLay = view.findViewById(R.id.mainLay);
        // Five percent padding on every side; at a width of 1080 px this is 1080*5/100 = 54 px.
        mainLay.setPadding(screenWidth*5/100,screenWidth*5/100,screenWidth*5/100,screenWidth*5/100);
        recyclerView = view.findViewById(R.id.notes_rv);
        // If nothing has been saved yet, the "null" default parses to null and the reverse throws,
        // so the catch leaves the RecyclerView without an adapter until a note is submitted.
        try {

            SharedPreferences prefs = getActivity().getSharedPreferences("data", MODE_PRIVATE);
            Gson gson = new Gson();
            String json = prefs.getString("list", "null");
            // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
            // NotesGetSet objects rather than maps.
            Type type = new TypeToken<ArrayList<NotesGetSet>>() {}.getType();
            ArrayList<NotesGetSet> noteslist = gson.fromJson(json, type);
            // newest notes first
            Collections.reverse(noteslist);

            // The adapter keeps this reversed list as its own, so index 0 on screen is the last
            // stored note.
            NotesAdapter notesAdapter = new NotesAdapter(noteslist);

            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            recyclerView.setHasFixedSize(true);
            recyclerView.setAdapter(notesAdapter);

        } catch (Exception e) {
        }


        createnew = view.findViewById(R.id.createnew);
        createnew.setText(R.string.create_new_note);
        createnew.setTypeface(typeface);
        createnew.setTextColor(textColor);
        createnew.setPadding(screenWidth*3/100, screenWidth*2/100, screenWidth*3/100,screenWidth*2/100);
        // Opening the create dialog fixes its timestamp; the submit handler then re-reads storage,
        // appends the note and replaces the adapter.
        createnew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences prefs = getActivity().getSharedPreferences("data", MODE_PRIVATE);
                Gson gson = new Gson();
                String json = prefs.getString("list", "null");
                Type type = new TypeToken<ArrayList<NotesGetSet>>() {}.getType();
                ArrayList<NotesGetSet> noteslist = gson.fromJson(json, type);
                // Unlike the initial load, a missing or "null" list is replaced here with an empty
                // one.
                if(noteslist == null){
                    noteslist = new ArrayList<NotesGetSet>();
                }

                Dialog dialog = new Dialog(getActivity());
                dialog.setContentView(R.layout.add_notes);
                // Paints the dialog window black behind the gradient layout set on mainLay below.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000")));
                LinearLayout mainLay = dialog.findViewById(R.id.mainLay);
                mainLay.setPadding(screenWidth*3/100,screenWidth*3/100,screenWidth*3/100,screenWidth*3/100);

                EditText tittle = dialog.findViewById(R.id.tittle);
                EditText description = dialog.findViewById(R.id.description);


                mainLay.setBackground(Constants.getBackGradient(context,true));
                RelativeLayout mainMaha = dialog.findViewById(R.id.mainMaha);

                TextView submit_tittle = dialog.findViewById(R.id.submit_tittle);

                Calendar cal = Calendar.getInstance();
                SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                // The timestamp is taken when the dialog opens, not when it is submitted, so a
                // note keeps the time its dialog was shown.
                String formattedDate = sdf2.format(cal.getTime());
                dialog.show();
                submit_tittle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        time = formattedDate;
                        // An empty title field is stored as "untittle"; any non-empty text, even
                        // spaces, is kept as typed.
                        if(tittle.getText().toString().length() == 0) {
                            NeoNotes.this.tittle = "untittle";
                        }else{
                            NeoNotes.this.tittle = tittle.getText().toString();
                        }
                        NeoNotes.this.description = description.getText().toString();

                        SharedPreferences prefs = getActivity().getSharedPreferences("data", MODE_PRIVATE);
                        Gson gson = new Gson();
                        // Gson returns null for an empty string, which the next check turns into a
                        // new empty list.
                        String json = prefs.getString("list", "");
                        Type type = new TypeToken<ArrayList<NotesGetSet>>() {}.getType();
                        ArrayList<NotesGetSet> noteslist = gson.fromJson(json, type);
                        if (noteslist == null) {
                            noteslist = new ArrayList<>();
                        }
                        try {
                            SharedPreferences.Editor editor = prefs.edit();
                            // Appending keeps storage oldest first, since the new note goes after
                            // all earlier ones.
                            noteslist.add(new NotesGetSet(NeoNotes.this.tittle, NeoNotes.this.time, NeoNotes.this.description));
                            // The list is serialised before the reverse below, so storage keeps
                            // oldest-first order while the screen gets the reversed copy.
                            editor.putString("list", gson.toJson(noteslist));
                            editor.apply();
                        } catch (Exception e) {

                        }
                        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
                        recyclerView.setLayoutManager(linearLayoutManager);


                        try {

                            // Reverses the same list object that was just saved, so the new note
                            // lands at display index 0.
                            Collections.reverse(noteslist);

                            // A fresh adapter replaces the old one, so any list held by the
                            // previous adapter is dropped.
                            NotesAdapter notesAdapter = new NotesAdapter(noteslist);
                            recyclerView.setAdapter(notesAdapter);

                        } catch (Exception e) {
                        }
                        dialog.dismiss();
                    }
                });

                tittle.setTypeface(typeface);
                description.setTypeface(typeface);

                LinearLayout.LayoutParams SubmitParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );
                SubmitParams.setMargins(0,screenWidth*2/100,0,screenWidth*2/100);
                submit_tittle.setLayoutParams(SubmitParams);
                submit_tittle.setText(getString(R.string.submit_text));
                submit_tittle.setTypeface(typeface);
                submit_tittle.setTextColor(textColor);
                submit_tittle.setGravity(Gravity.CENTER);
                submit_tittle.setPadding(screenWidth*2/100,screenWidth*2/100,screenWidth*2/100,0);

                LinearLayout.LayoutParams descParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );
                description.setLayoutParams(descParams);
                description.setGravity(Gravity.TOP);
                // The description gets ten percent top padding (108 px on a 1080 px screen) and
                // three percent on the other sides.
                description.setPadding(3*screenWidth/100,10*screenWidth/100,3*screenWidth/100,3*screenWidth/100);
                tittle.setPadding(screenWidth*3/100,screenWidth*3/100,screenWidth*3/100,screenWidth*3/100);
                description.setBackground(null);
                tittle.setBackground(null);
                // Sizes the dialog to 80% of the screen width and 65% of its height, e.g. 864 by
                // 1521 px on a 1080 by 2340 screen.
                dialog.getWindow().setLayout(screenWidth*80/100, screenHeight*65/100);

            }
        });


        TextView introText = view.findViewById(R.id.introText);
        LinearLayout main = view.findViewById(R.id.main);

        introText.setTypeface(typeface);

        // Fades the intro text in for 300 ms, then fades it out for 300 ms, then hides it and
        // fades the main layout in, about 900 ms in total.
        YoYo.with(Techniques.FadeIn).duration(300).withListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                YoYo.with(Techniques.FadeOut).duration(300).withListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // GONE removes the intro text from layout so the main layout takes its
                        // space.
                        introText.setVisibility(View.GONE);
                        main.setVisibility(View.VISIBLE);
                        YoYo.with(Techniques.FadeIn).duration(300).playOn(main);

                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                }).playOn(introText);

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        }).playOn(introText);
        return view ;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

    }



    /**
     * Binds the newest-first list to rows and handles opening, editing and deleting a note;
     * deletions write the whole list back through oldestFirst.
     */
    class NotesAdapter extends RecyclerView.Adapter<NotesAdapter.MyViewHolder>
    {
        /**
         * Displayed order, newest first; it is the reverse of the stored array.
         */
        ArrayList<NotesGetSet>noteslist;

        NotesAdapter(ArrayList<NotesGetSet>noteslist)
        {
            this.noteslist = noteslist ;
        }
        @NonNull
        @NotNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull @NotNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.notes_rv_row, parent, false);

            return new  MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull @NotNull MyViewHolder holder, int position) {
            holder.notTittle.setText(noteslist.get(position).getTittle());
            holder.notTime.setText(noteslist.get(position).getTime());


            // The position captured here is the one at bind time; the dialog handlers below use it
            // to index both this list and the stored copy.
            holder.mainLay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Dialog dialog = new Dialog(getActivity());
                    dialog.setContentView(R.layout.shownotes);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000")));
                    EditText tittle = dialog.findViewById(R.id.tittle);
                    EditText description = dialog.findViewById(R.id.description);
                    Button remove = dialog.findViewById(R.id.remove);
                    TextView save = dialog.findViewById(R.id.save);
                    TextView time = dialog.findViewById(R.id.timeofnote);

                    RelativeLayout mahaMainLay = dialog.findViewById(R.id.mahaMainLay);
                    LinearLayout mainLay = dialog.findViewById(R.id.mainLay);

                    tittle.setText(noteslist.get(position).getTittle());
                    description.setText(noteslist.get(position).getDesc());
                    // The time view is hidden but still filled, so saving reuses the note's
                    // original timestamp.
                    time.setText(noteslist.get(position).getTime());

                    time.setVisibility(View.GONE);

                    // Tapping either field marks it focusable again so it can be edited.
                    tittle.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            tittle.setFocusable(true);
                        }
                    });
                    description.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            description.setFocusable(true);
                        }
                    });
                      remove.setOnClickListener(new View.OnClickListener() {
                          @Override
                          public void onClick(View v) {
                              // Removes from the displayed list, then writes that list back in
                              // storage's oldest-first order.
                              noteslist.remove(noteslist.indexOf(noteslist.get(position)));
                              // A full refresh rebinds every row, so the positions captured by
                              // later row clicks match the shortened list.
                              notifyDataSetChanged();
                              SharedPreferences prefs = getActivity().getSharedPreferences("data", MODE_PRIVATE);
                              Gson gson = new Gson();
                              String json = prefs.getString("list", "null");
                              try{
                                      SharedPreferences.Editor editor = prefs.edit();
                                    // Writes a reversed copy, leaving the on-screen list newest
                                    // first.
                                    json = gson.toJson(oldestFirst(noteslist));
                                    editor.putString("list", json);
                                    editor.apply();
                              }catch (Exception e){
                              }
                          dialog.dismiss();
                          }
                      });
                    // Writes the edited note into storage at the mirrored index and into the
                    // displayed list at the shown index, then refreshes only that row.
                    save.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SharedPreferences prefs = getActivity().getSharedPreferences("data", MODE_PRIVATE);
                            Gson gson = new Gson();
                            String json = prefs.getString("list", "");
                            Type type = new TypeToken<ArrayList<NotesGetSet>>() {}.getType();
                            // This list is freshly read from storage, oldest first, while position
                            // indexes the reversed displayed list, so the stored index is mirrored.
                            ArrayList<NotesGetSet> noteslist = gson.fromJson(json, type);
                            if (noteslist == null) {
                                noteslist = new ArrayList<>();
                            }
                            try {

                                SharedPreferences.Editor editor = prefs.edit();
                                // Built in title, time, description order, as when creating, with
                                // the time taken from the hidden timestamp view.
                                NotesGetSet noteGetSets = new NotesGetSet(tittle.getText().toString(),time.getText().toString() ,description.getText().toString());
                                // Replaces the stored entry and the displayed entry, then saves
                                // the stored list.
                                noteslist.set(noteslist.size() - 1 - position,noteGetSets);
                                NotesAdapter.this.noteslist.set(position,noteGetSets);
                                json = gson.toJson(noteslist);
                                editor.putString("list", json);
                                editor.apply();
                                // Only the edited row is rebound, since the list length and the
                                // other rows are unchanged.
                                notifyItemChanged(position);

                            } catch (Exception e) {

                            }
                        dialog.dismiss();
                        }
                    });

                    dialog.show();
                    // Sized after show to 80% by 65% of the screen, and set again with the same
                    // values at the end of this handler.
                    dialog.getWindow().setLayout(screenWidth*80/100, screenHeight*65/100);

                    LinearLayout.LayoutParams remParams = new LinearLayout.LayoutParams(
                            screenWidth*10/100,
                            screenWidth*10/100
                    );
                    remParams.setMargins(screenWidth*3/100, screenWidth*3/100, screenWidth*3/100, screenWidth*3/100);
                    remove.setLayoutParams(remParams);
                    remove.setBackgroundResource(R.drawable.remove_icon);
                    // MULTIPLY tints the delete icon with the theme's second colour.
                    remove.getBackground().setColorFilter(color2 , PorterDuff.Mode.MULTIPLY);

                    LinearLayout.LayoutParams saveParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                    );
                    saveParams.setMargins(screenWidth*3/100, screenWidth*3/100, screenWidth*3/100, screenWidth*3/100);
                    save.setLayoutParams(saveParams);

                    tittle.setPadding(screenWidth*3/100, screenWidth*3/100,screenWidth*3/100,screenWidth*3/100);
                    description.setPadding(screenWidth*3/100, screenWidth*3/100,screenWidth*3/100,screenWidth*3/100);

                    tittle.setTypeface(typeface);
                    description.setTypeface(typeface);

                    // These params replace the ones set on save above, so its final margins are 0
                    // on the sides and 2% above and below.
                    LinearLayout.LayoutParams SaveParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                    );
                    SaveParams.setMargins(0,screenWidth*2/100,0,screenWidth*2/100);
                    save.setLayoutParams(SaveParams);
                    save.setText(getString(R.string.submit_text));
                    save.setTypeface(typeface);
                    save.setTextColor(textColor);
                    save.setGravity(Gravity.CENTER);
                    save.setPadding(screenWidth*2/100,screenWidth*2/100,screenWidth*2/100,0);

                    LinearLayout.LayoutParams descParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                    );
                    description.setLayoutParams(descParams);
                    description.setGravity(Gravity.TOP);
                    description.setPadding(screenWidth*3/100,screenWidth*6/100,screenWidth*3/100,screenWidth*3/100);
                    // These paddings replace the ones set earlier in this handler, giving the
                    // title 5% and the description 6% top padding.
                    tittle.setPadding(screenWidth*3/100,screenWidth*5/100,screenWidth*3/100,screenWidth*3/100);
                    description.setBackground(null);
                    tittle.setBackground(null);
                    dialog.getWindow().setLayout(screenWidth*80/100, screenHeight*65/100);

                }
            });
        }

        @Override
        public int getItemCount() {
            // The row count follows the list directly, so removals must be followed by a notify
            // call to keep rows in step.
            return noteslist.size();
        }

        /** A copy of the displayed (newest-first) list in storage order. */
        ArrayList<NotesGetSet> oldestFirst(ArrayList<NotesGetSet> shown) {
            // Copies before reversing so the displayed list keeps its newest-first order.
            ArrayList<NotesGetSet> stored = new ArrayList<>(shown);
            Collections.reverse(stored);
            return stored;
        }

        /**
         * Finds each row's views and styles them once when the row is created, including the
         * delete button and its handler.
         */
        class MyViewHolder extends RecyclerView.ViewHolder
        {
            LinearLayout mainLay ;
            TextView notTittle , notTime;
            View line ;
            ImageView removeButton ;
            MyViewHolder(View itemView)
            {
                super(itemView);
                mainLay = itemView.findViewById(R.id.mainLay);
                notTittle = itemView.findViewById(R.id.rvTittle);
                notTime = itemView.findViewById(R.id.rvTime);
                line = itemView.findViewById(R.id.line);
                removeButton = itemView.findViewById(R.id.removeButton);
                notTittle.setTextColor(textColor);
                notTime.setTextColor(textColor);
                notTittle.setTypeface(typeface);
                notTime.setTypeface(typeface);


                notTime.setPadding(screenWidth*2/100,screenWidth*2/100,screenWidth*3/100,0);
                notTittle.setPadding(screenWidth*2/100,screenWidth*1/100,screenWidth*3/100,screenWidth*1/100);

                line.setPadding(screenWidth*20/100,0,screenWidth*20/100,0);
                mainLay.setPadding(0,screenWidth*3/100,0,0);

                // The divider is 70% of the width and width/500 px tall by integer division, e.g.
                // 2 px at 1080 px, and 0 on screens narrower than 500 px.
                RelativeLayout.LayoutParams LineParams = new RelativeLayout.LayoutParams(
                        screenWidth*70/100,
                    screenWidth * 1/500
                );

                LineParams.setMargins(0,screenWidth*3/100,0,0);
                // Places the divider below the timestamp inside the row's RelativeLayout.
                LineParams.addRule( RelativeLayout.BELOW, notTime.getId());
                line.setLayoutParams(LineParams);
                line.setAlpha(0.5f);

                RelativeLayout.LayoutParams rParams = new RelativeLayout.LayoutParams(
                        screenWidth*12/100,
                        screenWidth*12/100
                );
                // The delete button sits at the right edge, vertically centred, as a 12%-of-width
                // square.
                rParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                rParams.addRule(RelativeLayout.CENTER_VERTICAL);
                rParams.setMargins(screenWidth*3/100, screenWidth*3/100, screenWidth*3/100, screenWidth*3/100);
                removeButton.setLayoutParams(rParams);
                removeButton.setImageResource(R.drawable.ic_baseline_delete_outline_24);


                removeButton.getDrawable().setColorFilter(color2 , PorterDuff.Mode.MULTIPLY);

                removeButton.setPadding(3*screenWidth/100,3*screenWidth/100,3*screenWidth/100,3*screenWidth/100);
                // Uses getAdapterPosition, the row's current position, rather than a position
                // captured when the row was bound.
                removeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getAdapterPosition() is the row's current index in the displayed list;
                        // the write below stores that list back oldest first.
                        noteslist.remove(noteslist.indexOf(noteslist.get(getAdapterPosition())));
                        // All rows are rebound after the removal, then the shortened list is saved
                        // in stored order.
                        notifyDataSetChanged();
                        SharedPreferences prefs = getActivity().getSharedPreferences("data", MODE_PRIVATE);
                        Gson gson = new Gson();
                        String json = prefs.getString("list", "null");
                        try{
                            SharedPreferences.Editor editor = prefs.edit();
                            json = gson.toJson(oldestFirst(noteslist));
                            editor.putString("list", json);
                            editor.apply();
                        }catch (Exception e){
                        }
                    }
                });
            }
        }
    }

}
