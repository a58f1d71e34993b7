/*
 * Lets the user paint a cosmetic pattern, either blush/foundation or a hair colour, over a photo
 * and return the combined image. The photo comes in and goes back out through the static
 * beautybitmap field. onCreate sizes the container to that bitmap and fills a horizontal swatch
 * list. A tapped swatch sets the pattern on the DrawView. The mode buttons swap the list's array,
 * switch to erasing, or turn container touch on. Done captures the container into beautybitmap and
 * returns RESULT_OK. The adapter reads the activity's hairclrmode and pos fields, which the
 * buttons and setup change.
 */
package com.telrania.istyles.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrania.istyles.ContainerLayout;
import com.telrania.istyles.MultiTouchListener;
import com.telrania.istyles.R;
import com.telrania.istyles.view.CircleImageView;
import com.telrania.istyles.view.DrawView;
import com.squareup.picasso.Picasso;

public class BeautifyActivity extends Activity {

    /**
     * Serves as both input and output. The caller sets it before launch, and Done replaces it with
     * the captured composite. Because it lives in a static field it survives only within the
     * process, which is why onCreate finishes when it is null.
     */
    public static Bitmap beautybitmap;
    Context context;
    ImageButton done;
    LinearLayout hairclrbtn, foundationbtn, remove, zoom;
    ImageView removeimg, foundationimg, hairclrimg, zoomimg, back_image;
    TextView removetext, foundationtext, hairclrtext, zoomtext;
    private DrawView drawingView;
    private int activeColor, deactiveColor;
    RecyclerView recyclerView;
    CommonAdapter commonAdapter;
    ContainerLayout containerlayout;
    MultiTouchListener mtl;

    /**
     * Thumbnails shown in the list while in hair mode. Index 0 is the "none" entry. The pattern
     * actually drawn comes from hairfullarray at the same index, so the two arrays must stay the
     * same length and order (26 entries each).
     */
    int[] haircolorarray = {R.drawable.none72r, R.drawable.hair01, R.drawable.hair02, R.drawable.hair03, R.drawable.hair04, R.drawable.hair05, R.drawable.hair06,
            R.drawable.hair07, R.drawable.hair08, R.drawable.hair09, R.drawable.hair10, R.drawable.hair11, R.drawable.hair12, R.drawable.hair13, R.drawable.hair14,
            R.drawable.hair15, R.drawable.hair16, R.drawable.hair17, R.drawable.hair18, R.drawable.hair19, R.drawable.hair20, R.drawable.hair21, R.drawable.hair22,
            R.drawable.hair23, R.drawable.hair24, R.drawable.hair25};
    int[] hairfullarray = {R.drawable.none72r, R.drawable.hairfull01, R.drawable.hairfull02, R.drawable.hairfull03, R.drawable.hairfull04, R.drawable.hairfull05, R.drawable.hairfull06,
            R.drawable.hairfull07, R.drawable.hairfull08, R.drawable.hairfull09, R.drawable.hairfull10, R.drawable.hairfull11, R.drawable.hairfull12, R.drawable.hairfull13, R.drawable.hairfull14,
            R.drawable.hairfull15, R.drawable.hairfull16, R.drawable.hairfull17, R.drawable.hairfull18, R.drawable.hairfull19, R.drawable.hairfull20, R.drawable.hairfull21, R.drawable.hairfull22,
            R.drawable.hairfull23, R.drawable.hairfull24, R.drawable.hairfull25};
    /**
     * Used both as the foundation thumbnails and as the patterns decoded on tap. Index 0 is the
     * "none" entry.
     */
    int[] foundationfullarray = {R.drawable.none72r, R.drawable.blushfull1, R.drawable.blushfull2, R.drawable.blushfull3, R.drawable.blushfull4, R.drawable.blushfull5, R.drawable.blushfull6,
            R.drawable.blushfull7, R.drawable.blushfull8, R.drawable.blushfull9, R.drawable.blushfull10, R.drawable.blushfull11, R.drawable.blushfull12, R.drawable.blushfull13, R.drawable.blushfull14,
            R.drawable.blushfull15, R.drawable.blushfull16, R.drawable.blushfull17, R.drawable.blushfull18, R.drawable.blushfull19, R.drawable.blushfull20, R.drawable.blushfull21, R.drawable.blushfull22,
            R.drawable.blushfull23, R.drawable.blushfull24, R.drawable.blushfull25};
    /**
     * Decides which array the adapter decodes the tapped pattern from: hairfullarray when true,
     * otherwise the adapter's current images.
     */
    boolean hairclrmode = false;
    /**
     * Adapter position that shows the tick, with -1 meaning none. It starts at 1 to match the
     * blushfull1 pattern that onCreate preselects.
     */
    int pos = 1;

    /**
     * Must be called before this activity starts, or onCreate finishes at once. Only the reference
     * is stored.
     */
    public static void bitmapPass(Bitmap bitmap) {
        beautybitmap = bitmap;
    }

    @SuppressLint("ClickableViewAccessibility")
    public void initViews() {
        // Must run after setContentView, since every lookup below searches the inflated layout.
        context = this;

        done = findViewById(R.id.done);
        foundationbtn = findViewById(R.id.foundationbtn);
        hairclrbtn = findViewById(R.id.hairclrbtn);
        remove = findViewById(R.id.removebtn);
        zoom = findViewById(R.id.zoombtn);


        back_image = findViewById(R.id.back_image);

        foundationimg = findViewById(R.id.foundationimg);
        hairclrimg = findViewById(R.id.hairclrimg);
        removeimg = findViewById(R.id.removeimg);
        zoomimg = findViewById(R.id.zoomimg);

        foundationtext = findViewById(R.id.foundationtext);
        hairclrtext = findViewById(R.id.hairclrtext);
        removetext = findViewById(R.id.removetext);
        zoomtext = findViewById(R.id.zoomtext);


        activeColor = getResources().getColor(R.color.colorPrimary);
        deactiveColor = getResources().getColor(R.color.black);


        Typeface myFont = Typeface.createFromAsset(getAssets(), "Montserrat-Bold.ttf");

        foundationtext.setTypeface(myFont);
        hairclrtext.setTypeface(myFont);
        removetext.setTypeface(myFont);
        zoomtext.setTypeface(myFont);

        // A single listener stays attached to the container. Whether touch acts on it is switched
        // with enableTouch by sethighlight and the zoom button.
        mtl = new MultiTouchListener();

        drawingView = findViewById(R.id.drawview);


        recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(BeautifyActivity.this, LinearLayoutManager.HORIZONTAL, false));

        containerlayout = findViewById(R.id.containerlayout);
        containerlayout.setOnTouchListener(mtl);


    }


    @Override
    public void onBackPressed() {

        // Choosing Exit returns RESULT_CANCELED and leaves beautybitmap as it was passed in.
        // Cancel only closes the dialog.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle("Exit?").setMessage("Are you sure want to exit?").setIcon(R.mipmap.ic_launcher);
        alertDialog.setPositiveButton("Exit",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        setResult(RESULT_CANCELED);
                        finish();
                    }
                });

        alertDialog.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        alertDialog.create().show();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        if (beautybitmap == null) {
            // Recreated after the process was killed: the photo handed in is gone.
            finish();
            return;
        }
        setContentView(R.layout.activity_butify);
        initViews();

        commonAdapter = new CommonAdapter(foundationfullarray);

        back_image.setImageBitmap(beautybitmap);
        // The container, background image and drawing view share layout params sized to the
        // bitmap's pixel dimensions. This keeps the overlay aligned with the photo: an 800x600
        // bitmap gives an 800x600 px layout for all three.
        final ViewGroup.LayoutParams lp = containerlayout.getLayoutParams();
        lp.width = beautybitmap.getWidth();
        lp.height = beautybitmap.getHeight();
        containerlayout.setLayoutParams(lp);
        back_image.setLayoutParams(lp);
        drawingView.setLayoutParams(back_image.getLayoutParams());

        recyclerView.setAdapter(commonAdapter);
        commonAdapter.notifyDataSetChanged();
        // The start state matches pos = 1: foundation mode, with the first blush pattern already
        // applied at alpha 100.
        Bitmap secondbitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.blushfull1);
        drawingView.setPatern(secondbitmap);
        drawingView.setAlpha(100);

        // Besides highlighting Foundation, this also disables container touch until Zoom is
        // pressed.
        sethighlight(1);
        foundationbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sethighlight(1);
                hairclrmode = false;
                // Swapping the adapter's array and then calling setup clears the pattern and the
                // tick, so no stale selection from the other list remains.
                commonAdapter.images = foundationfullarray;
                setup();

            }
        });
        hairclrbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sethighlight(2);
                hairclrmode = true;
                commonAdapter.images = haircolorarray;
                setup();
            }
        });
        remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sethighlight(3);
                // Hides the picker and hands the original photo to the drawing view for erasing.
                // Container touch stays off so strokes reach the drawing view.
                recyclerView.setVisibility(View.GONE);
                containerlayout.enableTouch(false);
                drawingView.seterase(beautybitmap);
            }
        });
        zoom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // sethighlight always disables touch, so enabling it must come after that call.
                sethighlight(4);
                containerlayout.enableTouch(true);
            }
        });
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Passing -1 clears every highlight and disables touch before the container is
                // captured.
                sethighlight(-1);
                // The drawing cache renders the container together with the drawing-view overlay.
                // The bitmap is created from it before destroyDrawingCache releases the cache, and
                // the caller reads it from beautybitmap after RESULT_OK.
                containerlayout.setDrawingCacheEnabled(true);
                Bitmap bitmap = Bitmap.createBitmap(containerlayout.getDrawingCache());
                containerlayout.destroyDrawingCache();
                beautybitmap = bitmap;

                setResult(RESULT_OK);
                finish();
            }
        });
    }


    /**
     * Resets all four buttons to inactive, then activates the one given by button. Values outside 1..4
     * leave all of them inactive. It always disables container touch, so any mode that needs touch
     * must re-enable it afterwards.
     */
    public void sethighlight(int button) {

        containerlayout.enableTouch(false);
        foundationimg.setColorFilter(deactiveColor);
        hairclrimg.setColorFilter(deactiveColor);
        removeimg.setColorFilter(deactiveColor);
        zoomimg.setColorFilter(deactiveColor);

        foundationtext.setTextColor(deactiveColor);
        hairclrtext.setTextColor(deactiveColor);
        removetext.setTextColor(deactiveColor);
        zoomtext.setTextColor(deactiveColor);

        switch (button) {
            case 1:
                foundationimg.setColorFilter(activeColor);
                foundationtext.setTextColor(activeColor);
                break;

            case 2:
                hairclrimg.setColorFilter(activeColor);
                hairclrtext.setTextColor(activeColor);
                break;
            case 3:
                removeimg.setColorFilter(activeColor);
                removetext.setTextColor(activeColor);
                break;
            case 4:
                zoomimg.setColorFilter(activeColor);
                zoomtext.setTextColor(activeColor);
                break;
        }

    }

    /**
     * Resets the selection after a list switch: pos -1 ticks nothing, not even "none", and the
     * transparent pattern leaves the photo uncovered.
     */
    public void setup() {
        pos = -1;
        Bitmap secondbitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.transparent);
        drawingView.setPatern(secondbitmap);
        drawingView.setAlpha(100);
        commonAdapter.notifyDataSetChanged();

        recyclerView.setVisibility(View.VISIBLE);


    }


    /**
     * Its images array is reassigned directly by the mode buttons, so item count and thumbnails
     * follow whichever list is current after notifyDataSetChanged.
     */
    private class CommonAdapter extends RecyclerView.Adapter<CommonAdapter.ViewHolder> {
        int[] images;

        CommonAdapter(int[] images) {
            this.images = images;
        }

        @Override
        public CommonAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // create a new view
            View v = getLayoutInflater().inflate(R.layout.item_blush, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(final CommonAdapter.ViewHolder holder, final int position) {

            // Thumbnails are decoded at 60x60 by Picasso from the resource id at the holder's
            // adapter position.
            Picasso.with(BeautifyActivity.this).load(images[holder.getAdapterPosition()]).resize(60, 60).into(holder.beautyitem);
            holder.beautyitem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Each tap clears the drawn path and resets the pattern to transparent first.
                    // A "none" tap therefore removes the current effect rather than keeping the
                    // previous one.
                    drawingView.clearPath();

                    Bitmap secondbitmap = BitmapFactory.decodeResource(getResources(), R.drawable.transparent);
                    drawingView.setPatern(secondbitmap);

                    // position 0 is the "none" entry and leaves the pattern transparent
                    if (holder.getAdapterPosition() != 0) {

                        Bitmap pattern;
                        if (hairclrmode) {
                            // Shows the thumbnail from haircolorarray but draws the matching full
                            // image. For example, tapping position 3 shows hair03 in the list and
                            // decodes hairfull03.
                            pattern = BitmapFactory.decodeResource(context.getResources(), hairfullarray[holder.getAdapterPosition()]);
                        } else {
                            pattern = BitmapFactory.decodeResource(context.getResources(), images[holder.getAdapterPosition()]);
                        }
                        drawingView.setPatern(pattern);
                        drawingView.setAlpha(100);
                    }
                    // Rebinding every item after recording the position moves the tick to the
                    // newly tapped swatch and off the old one.
                    pos = holder.getAdapterPosition();
                    CommonAdapter.this.notifyDataSetChanged();

                }
            });

            // the selected item shows a tick overlay
            if (pos == position) {
                // This request targets the same view as the thumbnail load above. Because it is
                // issued later it replaces the thumbnail, so the selected swatch shows only the
                // tick.
                Picasso.with(BeautifyActivity.this).load(R.drawable.icon_effect_tick_transperent).into(holder.beautyitem);

            }

        }

        @Override
        public int getItemCount() {
            // Follows the length of whichever array is currently assigned. All three arrays have
            // 26 entries.
            return images.length;
        }

        /**
         * Holds the circular image view that shows either a swatch thumbnail or the selection
         * tick.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            CircleImageView beautyitem;

            ViewHolder(View v) {
                super(v);
                beautyitem = v.findViewById(R.id.itemblush);
            }
        }
    }

}
