/*
 * Shows product prices in two steps. The first button sends a request with confirm "0" and fills
 * the spinner with the returned operators. The second button works only once that list exists: it
 * sends confirm "1" with the chosen operator and fills the list view with price rows. The confirm
 * field is shared: it is set before each send and read by onResponse to pick the handler.
 * Credentials and server URL come from static fields of activities_home, while colors, typeface,
 * drawables and preferences are inherited from activities_master.
 */
package com.garranex.manis.mobile.payment.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garranex.manis.mobile.payment.R;
import com.garranex.manis.mobile.payment.adapter.adapter_activities_cek_harga;
import com.garranex.manis.mobile.payment.message.message_alert;
import com.garranex.manis.mobile.payment.others.Loading;
import com.garranex.manis.mobile.payment.volley.RequestHelper;
import com.garranex.manis.mobile.payment.volley.RequestVolley;

import org.json.JSONException;
import org.json.JSONObject;

public class activities_cek_harga extends activities_master implements View.OnClickListener,
Response.Listener, Response.ErrorListener{
    private Toolbar toolbar;
    private TextView toolbarTitle;
    private LinearLayout background;
    private Spinner spinnerProduk;
    private Button btnProduk, btnCek;
    private ListView lvProduk;

    private RequestVolley requestVolley;
    private message_alert messageAlert;
    private Loading loading;

    private String tag = "activities_bpjs";

   /**
    * Stays null until a confirm "0" reply carries an "operator" value. btnCek and proses both
    * check it.
    */
   private String []listOperator = null;
    private String title, description, descriptionUpdate, input, system_menu, confirm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activities_cek_harga);

        getInformation();

        objectDeclaration();

        objectStylish();

        objectAction();
    }

    /**
     * Extras may be absent and then read as null. title becomes the toolbar text, and input is
     * sent as both "type" and "jenis".
     */
    private void getInformation(){
        Intent intent = getIntent();
        system_menu = intent.getStringExtra("systemMenu");
        input = intent.getStringExtra("input");
        title = intent.getStringExtra("title");
        description = intent.getStringExtra("description");
        descriptionUpdate = intent.getStringExtra("descriptionUpdate");
    }

    private void objectDeclaration(){
        requestVolley = new RequestVolley(activities_cek_harga.this);

        messageAlert = new message_alert(this);

        loading = new Loading(activities_cek_harga.this);

        background = findViewById(R.id.clBackground);

        toolbar = findViewById(R.id.toolbar);

        toolbarTitle = findViewById(R.id.toolbarTitle);

        spinnerProduk = findViewById(R.id.spinnerProduk);

        btnProduk = findViewById(R.id.btnProduk);

        btnCek = findViewById(R.id.btnCek);

        lvProduk = findViewById(R.id.lvProduk);

        toolbar.setTitleTextColor(Color.TRANSPARENT);
        // Both the start and end insets are set to the inset the toolbar uses when a navigation
        // icon is present.
        toolbar.setContentInsetsAbsolute(toolbar.getContentInsetStartWithNavigation(), toolbar.getContentInsetStartWithNavigation());
        toolbar.setNavigationIcon(R.mipmap.arrow_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        toolbarTitle.setText(title);

    }

    private void objectStylish(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            // Color.parseColor throws IllegalArgumentException for a malformed color string, so
            // the inherited color fields must hold valid values such as "#DD2C00".
            getWindow().setStatusBarColor(Color.parseColor(Color3D));
            toolbar.setElevation(5);
        }

        toolbar.setBackgroundColor(Color.parseColor(ColorDefault));

        toolbarTitle.setTypeface(typeface);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // The background reuses the drawable of the static activities_home.frameBackground, so
            // that view must exist before this screen opens.
            background.setBackground(activities_home.frameBackground.getBackground());
            btnProduk.setBackground(customDrawable.ButtonDrawable(btnProduk, 30, Color3D, ColorPressed, ColorDefault));
            btnCek.setBackground(customDrawable.ButtonDrawable(btnCek, 30, Color3D, ColorPressed, ColorDefault));
        }else {
            background.setBackgroundDrawable(activities_home.frameBackground.getBackground());
            btnProduk.setBackgroundDrawable(customDrawable.ButtonDrawable(btnProduk, 30, Color3D, ColorPressed, ColorDefault));
            btnCek.setBackgroundDrawable(customDrawable.ButtonDrawable(btnCek, 30, Color3D, ColorPressed, ColorDefault));
        }

        btnProduk.setTypeface(typeface);
        btnCek.setTypeface(typeface);
    }

    private void objectAction(){
        btnProduk.setOnClickListener(this);
        btnCek.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btnProduk:
                confirm="0";
                proses();
                break;
            case R.id.btnCek:
                btnCek();
                break;
        }
    }

    private void btnCek(){
        // Without loaded operators, a centered toast is shown and no request is sent.
        if(listOperator==null || listOperator.length==0){
            Toast toast = Toast.makeText(getApplicationContext(),
                    "Muat produk dahulu", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.show();
        }else{
            confirm="1";
            proses();
        }
    }

    /**
     * The loading dialog shown here is hidden in both onResponse and onErrorResponse. Request id
     * "9997" carries both steps, and confirm selects which one the server answers.
     */
    private void proses(){
        loading.show("Tunggu...");

        JSONObject object = new JSONObject();
        try {
            object.put("id", "9997");
            object.put("username", activities_home.Username);
            object.put("password", activities_home.Password);
            object.put("type", input);
            object.put("jenis",input);
            object.put("confirm", confirm);
            // The operator is added only after a list has been loaded, so the first load request
            // carries none.
            if(listOperator!=null){
                object.put("operator",spinnerProduk.getSelectedItem().toString());
            }
            object.put("token", customSharedPreferences.getPreferences("token"));
            RequestHelper.init(activities_cek_harga.this, activities_home.ServerURL).sendRequest(object, activities_cek_harga.this, activities_cek_harga.this);
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    @Override
    public void onResponse(Object response) {
        Log.d(tag, response.toString());
        loading.hide();
        try {
            String rspStatus, rspInfo;

            JSONObject obj = new JSONObject(response.toString());

            rspStatus = obj.getString("status");

            // Status "0" shows a message, and status "1" is routed by the confirm value sent last.
            // Any other status hides the loading dialog and shows nothing.
            switch (rspStatus){
                case "0":
                    // Falls back to "msg" when "info" is absent or JSON null; for example,
                    // {"status":"0","msg":"x"} shows "x".
                    rspInfo = obj.getString(obj.isNull("info") ? "msg" : "info");
                    messageAlert.showMessage("message_alert", toolbarTitle.getText().toString(), rspInfo, "", "OK", "center", drawables[0], drawables[1]);
                    messageAlert.positive.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            messageAlert.alertDialog.dismiss();
                        }
                    });
                    break;
                case "1":
                    if(confirm.equals("0")){
                        confirmation_0(obj);
                    }else{
                        confirmation_1(obj);
                    }
                    break;
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    private void confirmation_0(JSONObject obj){
        try{
            if(!obj.isNull("operator")){
                // A value such as "A|B|C" gives three spinner entries. String.split drops trailing
                // empty strings, so length 0 occurs only for separator-only values such as "|". An
                // empty string gives one empty entry.
                listOperator = obj.getString("operator").split("\\|");
                if(listOperator.length==0){
                    Toast.makeText(getApplicationContext(), "Produk tidak tersedia", Toast.LENGTH_SHORT).show();
                }else{
                    ArrayAdapter adapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.rows_helpers_list, R.id.tv, listOperator);
                    spinnerProduk.setAdapter(adapter);
                    spinnerProduk.setVisibility(View.VISIBLE);
                }
            }else{
                Toast.makeText(getApplicationContext(), "Produk tidak tersedia", Toast.LENGTH_SHORT).show();
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    private void confirmation_1(JSONObject obj){
        try{
            String [] fieldListProduk, fieldListGroupName, fieldListValues, fieldListDetail;
            // The four "|"-separated lists are parallel and are matched by position in the
            // adapter. A missing key throws and nothing is shown.
            fieldListProduk = obj.getString("fields").split("\\|");
            fieldListValues = obj.getString("values").split("\\|");
            fieldListDetail = obj.getString("keterangan").split("\\|");
            fieldListGroupName = obj.getString("group_name").split("\\|");
            // A single field means either an empty "fields" value or exactly one product. Both
            // cases report that no price data is available.
            if(fieldListProduk.length==1){
                Toast.makeText(getApplicationContext(), "Data harga tidak tersedia", Toast.LENGTH_SHORT).show();
            }else{
                adapter_activities_cek_harga adapter = new adapter_activities_cek_harga(getApplicationContext(),
                        ColorDefault, fieldListProduk, fieldListDetail, fieldListValues, fieldListGroupName);
                lvProduk.setAdapter(adapter);
                lvProduk.setDivider(null);
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // The generic alert only dismisses itself, so the user stays on this screen and can retry.
        loading.hide();
        messageAlert.showMessage("message_alert", toolbarTitle.getText().toString(),
                "Terjadi kesalahan ketika menerima data dari server, silahkan coba lagi/hubungi kami untuk informasi lebih lanjut", "", "OK", "center", drawables[0], drawables[1]);
        messageAlert.positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                messageAlert.alertDialog.dismiss();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The custom transition is applied after finish() so the closing animation replaces the
        // default one.
        finish();
        overridePendingTransition(R.anim.home_in, R.anim.home_out);
    }
}
