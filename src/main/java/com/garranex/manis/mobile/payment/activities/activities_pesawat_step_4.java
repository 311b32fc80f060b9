/*
 * Collects contact and passenger details for a flight booking and sends them to the server as one
 * booking request. Passenger counts from shared preferences decide how many rows go into
 * linearPassenger: one contact row, then adult, child and infant rows, each tagged with its index
 * and label. Tapping a row opens the Passenger dialog for that index. setPassenger and btnCopy
 * store details in infoPassenger and relabel the row. Continue checks that no row still shows its
 * default label, rebuilds the flight segments from the saved step-2 request and posts everything.
 * A reply with status "1" opens step 5 with the same theme extras.
 */
package com.garranex.manis.mobile.payment.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.garranex.manis.mobile.payment.R;
import com.garranex.manis.mobile.payment.message.Message;
import com.garranex.manis.mobile.payment.message.Passenger;
import com.garranex.manis.mobile.payment.others.CustomDrawable;
import com.garranex.manis.mobile.payment.others.CustomSharedPreferences;
import com.garranex.manis.mobile.payment.others.Loading;
import com.garranex.manis.mobile.payment.volley.BitmapCache;
import com.garranex.manis.mobile.payment.volley.MySingleton;
import com.garranex.manis.mobile.payment.volley.RequestHelper;
import com.garranex.manis.mobile.payment.volley.RequestVolley;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class activities_pesawat_step_4 extends activities_master implements View.OnClickListener, Response.Listener, Response.ErrorListener {
    /**
     * Public static reference to the running instance, set in objectDeclaration and cleared in
     * onDestroy only while it still points to this instance.
     */
    public static activities_pesawat_step_4 pesawat_step_4;

    private RequestVolley requestVolley;
    private CustomSharedPreferences customSharedPreferences;
    private BitmapCache bitmapCache;
    public CustomDrawable customDrawable;
    private Passenger passenger;
    private Message message;
    private Loading loading;

    private Toolbar toolbar;
    private TextView toolbarTitle;
    private LinearLayout background;
    private LinearLayout linearStep, linearPassenger;
    private Button btnLanjut, btnCopy;

    /**
     * Two button drawables built once in getInformation and passed to every message.showMessage
     * call.
     */
    private Drawable[] drawable = new Drawable[2];
    public Typeface typeface;

    private String TAG = "activities_pesawat_step_4";
    /**
     * Passenger details keyed by row index as a string: "0" is the contact and "1" upward are
     * passengers in row order. btnLanjut reads keys 1 to size()-1 in sequence, so the keys must be
     * contiguous.
     */
    public HashMap<String, JSONObject> infoPassenger = new HashMap<>();

    private int Dewasa, Anak, Bayi;
    /**
     * Theme colours arrive as strings and are passed to Color.parseColor, so they must be in a
     * form it accepts, such as "#RRGGBB".
     */
    public String ColorDefault, ColorPressed, Color3D, ColorTextHint, ColorText;
    public String BackgroundUrl, BackgroundType, Data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activities_pesawat_step_4);

        // Order matters: objectDeclaration loads the intent colours and builds the views that
        // objectStyling and objectAction then use.
        objectDeclaration();
        objectStyling();
        objectAction();
    }

    private void devPassenger() {
        JSONObject tmpData = new JSONObject();
        try {
            tmpData.put("title", "Mr");
            tmpData.put("idnumber", "0000000000000000");
            tmpData.put("firstname", "Andi");
            tmpData.put("lastname", "Pratama");
            tmpData.put("mobilephone", "080000000000");
            tmpData.put("email", "andi.pratama@mail.example");
            tmpData.put("birthdate", "1990-01-01");

            infoPassenger.put("0", tmpData);
            infoPassenger.put("1", tmpData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void objectDeclaration() {
        pesawat_step_4 = this;
        customSharedPreferences = new CustomSharedPreferences(getApplicationContext(), "menu");
        requestVolley = new RequestVolley(getApplicationContext());
        customDrawable = new CustomDrawable();
        typeface = Typeface.createFromAsset(getAssets(), "calibri.otf");
        bitmapCache = new BitmapCache();
        passenger = new Passenger(this);
        message = new Message(this);
        loading = new Loading(this);

        background = findViewById(R.id.clBackground);
        toolbar = findViewById(R.id.toolbar);
        toolbarTitle = findViewById(R.id.toolbarTitle);
        linearStep = findViewById(R.id.linearStep);
        linearPassenger = findViewById(R.id.linearPassenger);
        btnLanjut = findViewById(R.id.btnLanjut);
        btnCopy = findViewById(R.id.btnCopy);

        toolbar.setNavigationIcon(R.mipmap.arrow_back);
        toolbar.setTitleTextColor(Color.TRANSPARENT);
        // Start and end insets get the same navigation-inclusive value, so the title area is inset
        // equally on both sides.
        toolbar.setContentInsetsAbsolute(toolbar.getContentInsetStartWithNavigation(), toolbar.getContentInsetStartWithNavigation());
        toolbarTitle.setText("Penumpang");

        // getInformation must run first because buildPassenger loops over the counts it loads.
        getInformation();
        buildPassenger();
    }

    private void getInformation() {
        Intent intent = getIntent();
        ColorDefault = intent.getStringExtra("ColorDefault");
        ColorPressed = intent.getStringExtra("ColorPressed");
        Color3D = intent.getStringExtra("Color3D");
        ColorTextHint = intent.getStringExtra("ColorTextHint");
        ColorText = intent.getStringExtra("ColorText");
        BackgroundUrl = intent.getStringExtra("BackgroundUrl");
        BackgroundType = intent.getStringExtra("BackgroundType");
        // The counts are stored as strings; Integer.valueOf needs plain decimal text and throws
        // NumberFormatException otherwise.
        Dewasa = Integer.valueOf(customSharedPreferences.getPreferences("pesawat_dewasa"));
        Anak = Integer.valueOf(customSharedPreferences.getPreferences("pesawat_anak"));
        Bayi = Integer.valueOf(customSharedPreferences.getPreferences("pesawat_bayi"));

        // Built with a null view, unlike the button backgrounds in objectStyling.
        drawable[0] = customDrawable.ButtonDrawable(null, 30, Color3D, ColorPressed, ColorDefault);
        drawable[1] = customDrawable.ButtonDrawable(null, 30, Color3D, ColorPressed, ColorDefault);
    }

    private void buildPassenger() {
        // p numbers rows from 0, with the contact at 0. For example, 2 adults, 1 child and 0
        // infants give rows 0 to 3, and row 3 is the child.
        Integer p = 0;

        /** Build a contact passenger */
        addPassenger(p, "Kontak Pemesan");

        /** Build a passenger adult */
        for (int i = 0; i < Dewasa; i++) {
            p = p + 1;
            addPassenger(p, "Penumpang Dewasa");
        }

        /** Build a passenger child */
        for (int i = 0; i < Anak; i++) {
            p = p + 1;
            addPassenger(p, "Penumpang Anak");
        }

        /** Build a passenger infant */
        for (int i = 0; i < Bayi; i++) {
            p = p + 1;
            addPassenger(p, "Penumpang Bayi");
        }
    }

    /**
     * Inflates one row, tags its container as "index#label" (e.g. "2#Penumpang Dewasa") and shows
     * index+1 as the visible number. Rows are appended in index order, so getChildAt(index) later
     * finds the row for that index.
     */
    private void addPassenger(Integer p, String Title) {
        View view = getLayoutInflater().inflate(R.layout.rows_pesawat_step_4, null);
        LinearLayout lPassenger = view.findViewById(R.id.lPassenger);
        TextView tvNumber = view.findViewById(R.id.tvNumber);
        TextView tvName = view.findViewById(R.id.tvName);
        ImageView ivStatus = view.findViewById(R.id.ivStatus);

        lPassenger.setTag(p + "#" + Title);
        tvNumber.setText(String.valueOf(p + 1));
        tvName.setText(Title);

        // Every row container shares the id lPassenger and this listener; onClick tells rows apart
        // only by their tag.
        lPassenger.setOnClickListener(this);

        linearPassenger.addView(view);
    }

    private void objectStyling() {
        // setStatusBarColor exists from API 21 only.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.parseColor(Color3D));
        }

        // setBackground exists from API 16; older versions use the deprecated
        // setBackgroundDrawable.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            btnLanjut.setBackground(customDrawable.ButtonDrawable(btnLanjut, 30, Color3D, ColorPressed, ColorDefault));
            btnCopy.setBackground(customDrawable.ButtonDrawable(btnCopy, 30, Color3D, ColorPressed, ColorDefault));
        } else {
            btnLanjut.setBackgroundDrawable(customDrawable.ButtonDrawable(btnLanjut, 30, Color3D, ColorPressed, ColorDefault));
            btnCopy.setBackgroundDrawable(customDrawable.ButtonDrawable(btnCopy, 30, Color3D, ColorPressed, ColorDefault));
        }

        toolbar.setBackgroundColor(Color.parseColor(ColorDefault));
        linearStep.setBackgroundColor(Color.parseColor(ColorDefault));

        // "-" means no background image, and the layout's own background stays.
        if(!BackgroundUrl.equals("-")) {
            // The cache is checked first; on a miss the shared ImageLoader fetches the image,
            // which is cached before applyBackground runs, because applyBackground reads the
            // bitmap back from the cache.
            Bitmap myBitmap = bitmapCache.getBitmap(BackgroundUrl);
            if(myBitmap == null) {
                ImageLoader imageLoader = MySingleton.getInstance(this).getImageLoader();
                imageLoader.get(BackgroundUrl, new ImageLoader.ImageListener() {
                    @Override
                    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                        // Volley's ImageLoader can call onResponse at once with a null bitmap
                        // while the download is pending, so only a real bitmap is cached and
                        // applied.
                        if (response.getBitmap() != null) {
                            bitmapCache.addBitmap(BackgroundUrl, response.getBitmap());
                            applyBackground();
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });
            } else {
                applyBackground();
            }
        }
    }

    private void applyBackground() {
        BitmapDrawable bitmapDrawable;
        // A non-pattern image is cropped from its top-left corner to fit the screen. For example,
        // a 1080x1920 screen and a 2000x1000 bitmap give a 1080x1000 crop.
        if(!BackgroundType.equals("pattern")) {
            int screenWidth = Math.min(getResources().getDisplayMetrics().widthPixels, bitmapCache.getBitmap(BackgroundUrl).getWidth());
            int screenHeight = Math.min(getResources().getDisplayMetrics().heightPixels, bitmapCache.getBitmap(BackgroundUrl).getHeight());
            Bitmap myBitmap = Bitmap.createBitmap(bitmapCache.getBitmap(BackgroundUrl), 0, 0, screenWidth, screenHeight);
            bitmapDrawable = new BitmapDrawable(getResources(), myBitmap);
        } else {
            bitmapDrawable = new BitmapDrawable(getResources(), bitmapCache.getBitmap(BackgroundUrl));
            // A "pattern" image is kept at full size and repeated across both axes.
            bitmapDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        }

        // The background is set only on API 16 and above.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            background.setBackground(bitmapDrawable);
        }
    }

    private void objectAction() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        btnLanjut.setOnClickListener(this);
        btnCopy.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnLanjut:
                btnLanjut();
                break;
            case R.id.btnCopy:
                btnCopy();
                break;
            case R.id.lPassenger:
                // The tag carries the row index and label that lPassenger needs.
                lPassenger(v.getTag().toString());
                break;
        }
    }

    private void btnLanjut() {
        // p counts passengers without the contact, so the loop visits p+1 rows, indices 0 to p.
        Integer p = Dewasa + Anak + Bayi;
        Integer c = 0;

        for(int i = 0; i <= p; i++) {
            View lPassenger = linearPassenger.getChildAt(i);

            TextView tvName = lPassenger.findViewById(R.id.tvName);

            // A row still showing one of its default labels has not been filled in. The toast
            // names the problem and the loop stops at the first such row, so c holds only the
            // filled rows before it.
            if(tvName.getText().toString().equals("Kontak Pemesan") || tvName.getText().toString().equals("Penumpang Dewasa") || tvName.getText().toString().equals("Penumpang Anak") || tvName.getText().toString().equals("Penumpang Bayi")) {
                Toast toast = Toast.makeText(getApplicationContext(), "Silahkan isi semua data", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                break;
            } else {
                c = c + 1;
            }
        }

        // Proceeds only when every row was counted. For example, with p=3, c must reach 4.
        if(c==p+1) {
            try {
                JSONObject request = new JSONObject(customSharedPreferences.getPreferences("pesawat_step_2_request"));
                JSONArray arrSegment = new JSONArray();
                JSONArray arrContact = new JSONArray();
                JSONArray arrPassenger = new JSONArray();

                // Each stored field is a '#'-joined list, and index i across all the arrays forms
                // segment i. For example, airline "X#Y" gives two segments with Seq 0 and 1. Every
                // other field needs at least as many entries as airline, or indexing throws
                // ArrayIndexOutOfBoundsException.
                String[] airline = request.getString("airline").split("\\#");
                String[] flightid = request.getString("flightid").split("\\#");
                String[] flightnumber = request.getString("flightnumber").split("\\#");
                String[] classid = request.getString("classid").split("\\#");
                String[] classcode = request.getString("classcode").split("\\#");
                String[] origin = request.getString("origin").split("\\#");
                String[] destination = request.getString("destination").split("\\#");
                String[] departDate = request.getString("depart_date").split("\\#");
                String[] departTime = request.getString("depart_time").split("\\#");
                String[] arriveDate = request.getString("arrive_date").split("\\#");
                String[] arriveTime = request.getString("arrive_time").split("\\#");

                for(int i = 0; i < airline.length; i++) {
                    JSONObject tmpSegment = new JSONObject();
                    tmpSegment.put("airline", airline[i]);
                    tmpSegment.put("flightid", flightid[i]);
                    tmpSegment.put("flightnumber", flightnumber[i]);
                    tmpSegment.put("classid", classid[i]);
                    tmpSegment.put("class", classcode[i]);
                    tmpSegment.put("origin", origin[i]);
                    tmpSegment.put("destination", destination[i]);
                    tmpSegment.put("departdate", departDate[i]);
                    tmpSegment.put("departtime", departTime[i]);
                    tmpSegment.put("arrivedate", arriveDate[i]);
                    tmpSegment.put("arrivetime", arriveTime[i]);
                    tmpSegment.put("Num", "0");
                    tmpSegment.put("Seq", i);

                    arrSegment.put(tmpSegment);
                }

                /** Add a Contact */
                arrContact.put(infoPassenger.get("0"));

                /** Add a Passenger */
                for(int i = 1; i < infoPassenger.size(); i++) {
                    arrPassenger.put(infoPassenger.get(String.valueOf(i)));
                }

                // Shown before sending; onResponse and onErrorResponse both hide it.
                loading.show("Silahkan tunggu...");

                JSONObject objectResults = new JSONObject();
                objectResults.put("id", "270002");
                objectResults.put("confirm", "2");
                objectResults.put("username", customSharedPreferences.getPreferences("username"));
                objectResults.put("password", customSharedPreferences.getPreferences("password"));
                // The counts go out as the stored strings, not the parsed ints.
                objectResults.put("dewasa", customSharedPreferences.getPreferences("pesawat_dewasa"));
                objectResults.put("anak", customSharedPreferences.getPreferences("pesawat_anak"));
                objectResults.put("bayi", customSharedPreferences.getPreferences("pesawat_bayi"));
                objectResults.put("segments", arrSegment);
                objectResults.put("contacts", arrContact);
                objectResults.put("passengers", arrPassenger);
                objectResults.put("markup_fee", customSharedPreferences.getPreferences("markup_fee"));

                // This activity serves as both the success and the error listener.
                RequestHelper.init(this, activities_home.ServerURL).sendRequest(objectResults, this, this);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    private void lPassenger(String tag) {
        // Splits the "index#label" tag back into the row index and label for the dialog.
        String[] parts = tag.split("\\#");
        passenger.show(Integer.valueOf(parts[0]), parts[1]);
    }

    /**
     * data needs at least nine values in this order: index, title, id number, first name, last
     * name, birth date, mobile phone, email, type. The index string is both the infoPassenger key
     * and the child position in linearPassenger, so writing an index again overwrites it. The row
     * label becomes, for example, "Mr. First Last", which btnLanjut then counts as filled.
     */
    public void setPassenger(String... data) {
        Integer index = Integer.valueOf(data[0]);

        JSONObject tmpData = new JSONObject();

        try {
            // "type" is always "1"; the caller's type value goes under "type_".
            tmpData.put("type", "1");
            tmpData.put("title", data[1]);
            tmpData.put("idnumber", data[2]);
            tmpData.put("firstname", data[3]);
            tmpData.put("lastname", data[4]);
            tmpData.put("birthdate", data[5]);
            tmpData.put("mobilephone", data[6]);
            tmpData.put("email", data[7]);
            tmpData.put("type_", data[8].toString());

            infoPassenger.put(data[0], tmpData);

            TextView tvName = linearPassenger.getChildAt(Integer.valueOf(index)).findViewById(R.id.tvName);
            ImageView ivStatus = linearPassenger.getChildAt(Integer.valueOf(index)).findViewById(R.id.ivStatus);

            tvName.setText(data[1] + ". " + data[3] + " " + data[4]);
            // Resolves the drawable by name at runtime.
            ivStatus.setImageResource(getResources().getIdentifier("message_success", "drawable", getPackageName()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the contact's details into row 1, which is the first adult because buildPassenger
     * adds the contact and then the adults. The same JSONObject instance is stored under both "0"
     * and "1". Nothing happens until the contact has been set.
     */
    private void btnCopy() {
        if(infoPassenger.get("0")!=null) {
            try {
                JSONObject tmpData = infoPassenger.get("0");

                TextView tvName = linearPassenger.getChildAt(1).findViewById(R.id.tvName);
                ImageView ivStatus = linearPassenger.getChildAt(1).findViewById(R.id.ivStatus);

                tvName.setText(tmpData.getString("title") + ". " + tmpData.getString("firstname") + " " + tmpData.getString("lastname"));
                ivStatus.setImageResource(getResources().getIdentifier("message_success", "drawable", getPackageName()));

                infoPassenger.put("1", tmpData);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResponse(Object response) {
        // The loading dialog is hidden before parsing, so it closes even if the reply cannot be
        // parsed.
        loading.hide();

        try {
            JSONObject results = new JSONObject(response.toString());

            // Status values other than "0" and "1" produce no visible action.
            switch (results.getString("status")) {
                case "0":
                    // A non-null "info" takes precedence over "msg" as the alert text.
                    if(!(results.isNull("info"))) {
                        message.showMessage("message_alert", toolbarTitle.getText().toString(), results.getString("info"), "", "OK", "center", drawable[0], drawable[1]);
                    } else {
                        message.showMessage("message_alert", toolbarTitle.getText().toString(), results.getString("msg"), "", "OK", "center", drawable[0], drawable[1]);
                    }
                    break;
                case "1":
                    Intent intent = new Intent(this, activities_pesawat_step_5.class);
                    intent.putExtra("ColorDefault", ColorDefault);
                    intent.putExtra("ColorPressed", ColorPressed);
                    intent.putExtra("Color3D", Color3D);
                    intent.putExtra("ColorTextHint", ColorTextHint);
                    intent.putExtra("ColorText", ColorText);
                    intent.putExtra("BackgroundUrl", BackgroundUrl);
                    intent.putExtra("BackgroundType", BackgroundType);
                    // The whole raw reply is forwarded to step 5 as "Data".
                    intent.putExtra("Data", response.toString());
                    startActivity(intent);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        loading.hide();
        message.showMessage("message_alert", toolbarTitle.getText().toString(), "Terjadi kesalahan ketika menerima data dari server, silahkan coba lagi/hubungi kami untuk informasi lebih lanjut", "", "OK", "center", drawable[0], drawable[1]);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The static field is cleared only if it still points here, so a newer instance that has
        // replaced it keeps its reference.
        if (pesawat_step_4 == this) {
            pesawat_step_4 = null;
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        // Called after finish so the custom exit animation replaces the default one.
        overridePendingTransition(R.anim.home_in, R.anim.home_out);
    }
}
