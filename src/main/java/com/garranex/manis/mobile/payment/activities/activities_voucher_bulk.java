/*
 * Runs a bulk voucher unlock over a serial number range, entered as a start SN, an end SN and a
 * transaction PIN. Typing the SNs keeps a voucher count. Picking a product opens the product list
 * with a confirm "0" request built from that range, and the chosen product sets the unit price and
 * total. Pressing Process shows a confirmation dialog, then sends a confirm 1 request through
 * RequestHelper and shows the server reply, which can be printed on the connected Bluetooth
 * printer. The handlers pass state to each other through view tags: the count on tvVoucherBulk,
 * the unit price on tvProductPrice2, the total on tvTotal and the product JSON on clProduct.
 */
package com.garranex.manis.mobile.payment.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.android.volley.VolleyError;
import com.garranex.manis.mobile.payment.R;
import com.garranex.manis.mobile.payment.message.message_alert;
import com.garranex.manis.mobile.payment.others.CustomDrawable;
import com.garranex.manis.mobile.payment.others.CustomSharedPreferences;
import com.garranex.manis.mobile.payment.others.Loading;
import com.garranex.manis.mobile.payment.volley.RequestHelper;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class activities_voucher_bulk extends AppCompatActivity {

    /**
     * Preferences store "menu", which holds the theme JSON under the key "menu" and the saved
     * transaction PIN under "pin".
     */
    private CustomSharedPreferences sharedPref;
    /**
     * Theme colors in the fixed order ColorDefault, ColorPressed, Color3D, which objStylish reads
     * by index 0, 1 and 2; it stays null when the theme JSON can't be parsed.
     */
    private List<String> colors;
    private Toolbar toolbar;
    private EditText etVoucherStart,etVoucherEnd,etPIN;
    private ImageView ivScan,ivSelectProduct;
    private TextView tvSelectProduct,tvProductGroup,tvProductCode,tvProductInfo,tvProductPrice,tvProductPrice2,tvVoucherBulk,tvTotal;
    private CustomDrawable customDrawable;
    private message_alert messageAlert;
    private Loading loading;

    private ConstraintLayout clSelectProduct,clProduct;
    private Button btnProcess;
    /**
     * Two button drawables passed to every message_alert dialog this screen shows; the field is
     * static, so each new instance of the screen rebuilds them in drawable().
     */
    public static Drawable[] drawables = new Drawable[2];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activities_voucher_bulk);
        // objCall sets up views, title, colors and listeners in one pass, before onResume runs.
        objCall();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(toolbar != null) {
            // The navigation icon is set in objAction during onCreate, so it exists by the time
            // onResume tints it white.
            toolbar.getNavigationIcon().setColorFilter(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP));
        }
    }

    private void objCall(){
        // Order matters: objDeclaration finds the views and loads the colors that objDefault,
        // objStylish and objAction then use.
        objDeclaration();
        objDefault();
        objStylish();
        objAction();
    }

    /**
     * Builds both dialog button drawables from the "theme" object nested inside the stored menu
     * JSON; on a JSON error they stay as they were.
     */
    private void drawable(){
        try {
            //menu
            CustomSharedPreferences preferences = new CustomSharedPreferences(this,"menu");
            JSONObject menu = new JSONObject(preferences.getPreferences("menu"));
            JSONObject theme = new JSONObject(menu.getString("theme"));
            String ColorDefault = theme.getString("ColorDefault");
            String ColorPressed = theme.getString("ColorPressed");
            String Color3D      = theme.getString("Color3D");
            // Both slots get identical drawables with radius 50, built from the same three theme
            // colors.
            drawables[0] = customDrawable.ButtonDrawable(null,50,  Color3D, ColorPressed, ColorDefault);
            drawables[1] = customDrawable.ButtonDrawable(null,50,  Color3D, ColorPressed, ColorDefault);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void objDeclaration(){
        sharedPref = new CustomSharedPreferences(this, "menu");
        customDrawable = new CustomDrawable();
        messageAlert = new message_alert(this);
        loading = new Loading(this);
        // customDrawable is assigned just above because drawable() calls it.
        drawable();

        toolbar = findViewById(R.id.toolbar);
        etVoucherStart = findViewById(R.id.etVoucherStart);
        etVoucherEnd = findViewById(R.id.etVoucherEnd);
        etPIN = findViewById(R.id.etPIN);
        ivScan = findViewById(R.id.ivScan);
        ivSelectProduct = findViewById(R.id.ivSelectProduct);
        tvSelectProduct = findViewById(R.id.tvSelectProduct);
        tvProductGroup = findViewById(R.id.tvProductGroup);
        tvProductCode = findViewById(R.id.tvProductCode);
        tvProductInfo = findViewById(R.id.tvProductInfo);
        tvProductPrice = findViewById(R.id.tvProductPrice);
        tvProductPrice2 = findViewById(R.id.tvProductPrice2);
        tvVoucherBulk = findViewById(R.id.tvVoucherBulk);
        tvTotal = findViewById(R.id.tvTotal);
        clSelectProduct = findViewById(R.id.clSelectProduct);
        clProduct = findViewById(R.id.clProduct);
        btnProcess = findViewById(R.id.btnProcess);

        // The PIN field is prefilled from the stored "pin" value, so the user only types it when
        // none is saved.
        etPIN.setText(sharedPref.getPreferences("pin"));
        objDeclarationColors();

    }

    private void objDeclarationColors(){
        try {
            JSONObject menu = new JSONObject(sharedPref.getPreferences("menu"));
            JSONObject theme = new JSONObject(menu.getString("theme"));
            // The list is created before the color keys are read, so colors is null only when the
            // menu or theme JSON itself fails to parse.
            colors = new ArrayList<>();
            colors.add(theme.getString("ColorDefault"));
            colors.add(theme.getString("ColorPressed"));
            colors.add(theme.getString("Color3D"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void objStylish(){
        // Without theme colors the default styling stays; with them the status bar takes Color3D
        // (Lollipop and up only) and the toolbar and group label take ColorDefault.
        if (colors == null) return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.parseColor(colors.get(2)));
        }
        toolbar.setBackgroundColor(Color.parseColor(colors.get(0)));
        tvProductGroup.setBackgroundColor(Color.parseColor(colors.get(0)));
        btnProcess.setBackground(customDrawable.ButtonDrawable(btnProcess,30,colors.get(2), colors.get(1), colors.get(0)));
    }

    private void objAction(){
        toolbar.setNavigationIcon(R.mipmap.arrow_back);
        toolbar.setContentInsetStartWithNavigation(0);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        tvSelectProduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both SN fields must be filled before a product can be chosen, because the
                // product list request carries the range.
                if(!etVoucherStart.getText().toString().isEmpty() && !etVoucherEnd.getText().toString().isEmpty()){
                    try {
                        Intent intent = getIntent();
                        JSONObject request = new JSONObject();
                        request.put("id","bulk");
                        // confirm "0" marks this as the listing request; the same "bulk" id is
                        // sent later with confirm 1 to do the unlock.
                        request.put("confirm","0");
                        request.put("type",intent.getStringExtra("input"));
                        request.put("jenis",intent.getStringExtra("input"));
                        request.put("username",activities_home.Username);
                        request.put("password",activities_home.Password);
                        request.put("number",etVoucherStart.getText());
                        request.put("number2",etVoucherEnd.getText());
                        Intent productIntent = new Intent(activities_voucher_bulk.this, activities_product_list.class);
                        productIntent.putExtra("request",request.toString());
                        // The chosen product comes back through productListLauncher's callback,
                        // which fills the product card and recomputes the total.
                        productListLauncher.launch(productIntent);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else{
                    Toast.makeText(activities_voucher_bulk.this, "SN belum diisi", Toast.LENGTH_LONG).show();
                }
            }
        });

        objActionTextWatcher();

        btnProcess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checks run in order: the voucher count from the SN watcher must be positive,
                // then the total (zero until a product is picked), then the PIN.
                if(Integer.parseInt(tvVoucherBulk.getTag().toString()) <= 0){
                    Toast.makeText(activities_voucher_bulk.this, "Silahkan Masukan SN Awal dan SN Akhir", Toast.LENGTH_LONG).show();
                }else if (Integer.parseInt(tvTotal.getTag().toString()) <= 0){
                    // With no product total, recreate() rebuilds the screen, clearing the entered
                    // SNs; the PIN is refilled from preferences in objDeclaration.
                    recreate();
                    Toast.makeText(activities_voucher_bulk.this, "Produk belum dipilih", Toast.LENGTH_LONG).show();
                }else if (etPIN.getText().toString().isEmpty()){
                    Toast.makeText(activities_voucher_bulk.this, "Masukan PIN Transaksi", Toast.LENGTH_LONG).show();
                }else{
                    AlertDialog.Builder builder = new AlertDialog.Builder(activities_voucher_bulk.this);
                    builder.setTitle("Konfirmasi");
                    String body = "Unlock Voucher produk terpilih untuk SN "+etVoucherStart.getText().toString()+"-"+etVoucherEnd.getText().toString()+"\n\n";
                    // When start and end are the same text, the dialog names a single SN instead
                    // of a range.
                    if(etVoucherStart.getText().toString().equals(etVoucherEnd.getText().toString())){
                        body = "Unlock Voucher produk terpilih untuk SN "+etVoucherStart.getText().toString()+"\n\n";
                    }
                    JSONObject product;
                    product = (JSONObject) clProduct.getTag();
                    try {
                        // The product's "keys" field is a pipe list naming the fields to show; for
                        // example "keys|kode|harga" adds the lines "Kode : ..." and "Harga : ...",
                        // skipping the "keys" entry and capitalizing only the first letter.
                        String keys[] = product.getString("keys").split("\\|");
                        for (int i = 0; i < keys.length; i++){
                            if(!"keys".equals(keys[i])) {
                                String first = keys[i].substring(0, 1).toUpperCase();
                                String rest = keys[i].substring(1).toLowerCase();
                                body += first + rest + " : " + product.getString(keys[i]) + "\n";
                            }
                        }
                        body += "\n\nSubtotal "+tvTotal.getText().toString();
                        builder.setMessage(body);
                        builder.setNegativeButton("Batal", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                            }
                        });
                        builder.setPositiveButton("Proses", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                loading.show("Silahkan tunggu...");
                                try {
                                    JSONObject request = new JSONObject();
                                    Intent inti = getIntent();
                                    request.put("id","bulk");
                                    request.put("username",activities_home.Username);
                                    request.put("password",activities_home.Password);
                                    request.put("type",inti.getStringExtra("input"));
                                    request.put("jenis",inti.getStringExtra("input"));
                                    // confirm 1 performs the unlock, now with the PIN and the
                                    // product's kode, harga and sale price added.
                                    request.put("confirm",1);
                                    request.put("number",etVoucherStart.getText().toString());
                                    request.put("number2",etVoucherEnd.getText().toString());
                                    request.put("pin",etPIN.getText().toString());
                                    request.put("kode",product.getString("kode"));
                                    // nominal is sent only when the product has a non-null value
                                    // for it.
                                    if(!product.isNull("nominal"))
                                    request.put("nominal",product.getString("nominal"));
                                    request.put("harga",product.getString("harga"));
                                    // The server field "jual" is filled from the product's "Harga
                                    // jual" entry.
                                    request.put("jual",product.getString("Harga jual"));
                                    RequestHelper.init(activities_voucher_bulk.this,activities_home.ServerURL).sendRequest(request, new RequestHelper.ResponseListener() {
                                        @Override
                                        public void onSuccess(Object object) {
                                            loading.hide();
                                            try {
                                                JSONObject response = new JSONObject((String) object);
                                                // Status "0" means the server refused; its "info"
                                                // text is shown, or "msg" when info is null.
                                                if(response.getString("status").equals("0")){
                                                    String info = (response.isNull("info"))?response.getString("msg"):response.getString("info");
                                                    messageAlert.showMessage("message_alert",toolbar.getTitle().toString(),info,"","","center",drawables[0],drawables[1]);
                                                    messageAlert.positive.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View view) {
                                                            messageAlert.alertDialog.dismiss();
                                                        }
                                                    });
                                                }else{
                                                    // The qualified call reaches the activity's own
                                                    // onSuccess, because this anonymous listener's
                                                    // onSuccess would otherwise shadow it.
                                                    activities_voucher_bulk.this.onSuccess(response);
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                                // A reply that isn't valid JSON, or lacks status,
                                                // gets the same generic error message as a network
                                                // failure.
                                                messageAlert.showMessage("message_alert",toolbar.getTitle().toString(),"Terjadi kesalahan ketika menerima data dari server, silahkan coba lagi/hubungi kami untuk informasi lebih lanjut","","","center",drawables[0],drawables[1]);
                                            }
                                        }
                                    }, new RequestHelper.ResponseErrorListener() {
                                        @Override
                                        public void onError(VolleyError object) {
                                            loading.hide();
                                            messageAlert.showMessage("message_alert",toolbar.getTitle().toString(),"Terjadi kesalahan ketika menerima data dari server, silahkan coba lagi/hubungi kami untuk informasi lebih lanjut","","","center",drawables[0],drawables[1]);
                                            messageAlert.positive.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    messageAlert.alertDialog.dismiss();
                                                }
                                            });
                                        }
                                    });
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        AlertDialog dialog = builder.create();
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void objActionTextWatcher(){
        // Setting the end field from here fires the end-field watcher, so typing a start SN sets
        // the count to 1 until the end SN is edited.
        etVoucherStart.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // the end SN follows the start SN as it is typed
                etVoucherEnd.setText(charSequence);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        etVoucherEnd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Cases are tried in order: empty end gives 0, text equal to the start gives 1
                // without parsing, otherwise the range is computed numerically.
                if(charSequence.toString().isEmpty()){
                    tvVoucherBulk.setTag(0);
                    tvVoucherBulk.setText(": 0");
                }else if(etVoucherStart.getText().toString().equals(charSequence.toString())){
                    tvVoucherBulk.setTag(1);
                    tvVoucherBulk.setText(": 1");
                }else if(!charSequence.toString().isEmpty()) {
                    double end;
                    try {
                        // Example: start 1000 and end 1004 give 1004 - 1000 = 4, so the count is
                        // 5; an end below the start, or text that isn't a number, gives 0.
                        double start = Double.parseDouble(etVoucherStart.getText().toString());
                        end = Double.parseDouble(etVoucherEnd.getText().toString()) - start;
                    } catch (NumberFormatException e) {
                        end = 0;
                    }
                    if(end > 0) {
                        tvVoucherBulk.setTag((int) end + 1);
                        tvVoucherBulk.setText(": " + ((int) end + 1));
                    }else{
                        tvVoucherBulk.setTag(0);
                        tvVoucherBulk.setText(": 0");
                    }
                }
                // Each change to the count recomputes the total against the selected unit price.
                countTotal();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * Registered as a field initializer, so registration happens while the activity is
     * constructed, before it starts, as the Activity Result API requires.
     */
    ActivityResultLauncher<Intent> productListLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        try {
                            Intent data = result.getData();
                            // The product list returns the selected product as a JSON string in
                            // the "result" extra; clProduct keeps the whole object for the Process
                            // dialog and request.
                            JSONObject bundle = new JSONObject(data.getStringExtra("result"));
                            clProduct.setVisibility(View.VISIBLE);
                            clProduct.setTag(bundle);
                            tvProductGroup.setText(bundle.getString("group"));
                            tvProductCode.setText(bundle.getString("kode"));
                            tvProductInfo.setText(bundle.getString("keterangan").replace("|","\n"));
                            tvProductPrice.setText(bundle.getString("Saldo terpotong"));
                            tvProductPrice2.setText(": "+bundle.getString("Saldo terpotong"));
                            // The price is shown with its commas, but the tag keeps it without
                            // them so countTotal can parse it as an int; "10,000" is stored as
                            // "10000".
                            tvProductPrice2.setTag(bundle.getString("Saldo terpotong").replace(",",""));
                            countTotal();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

    /**
     * Shows the server's success info, with "|" turned into line breaks, in a dialog whose "CETAK"
     * button prints the same text.
     */
    private void onSuccess(JSONObject response) throws JSONException {
        String info     = response.getString("info").replace("|","\n");
        messageAlert.showMessage("message_success",toolbar.getTitle().toString(),info,"","CETAK","left",drawables[0],drawables[1]);
        messageAlert.negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                messageAlert.alertDialog.dismiss();
            }
        });
        messageAlert.positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                messageAlert.alertDialog.dismiss();
                // Printing needs a connected bluetoothSerial held by activities_printer; otherwise
                // only a centered toast appears.
                if (activities_printer.bluetoothSerial != null && activities_printer.bluetoothSerial.isConnected()) {
                    if (response.isNull("bold")) {
                        activities_printer.bluetoothSerial.write(info);
                    } else {
                        try {
                            // The info is split around the first literal occurrence of the "bold"
                            // text; for example "Kode: 1\nSN: 9" with bold "SN: 9" writes "Kode:
                            // 1\n", then "SN: 9", then "\n", with an empty writeBytes call before
                            // each segment.
                            String[] split = info.split(Pattern.quote(response.getString("bold")), 2);
                            activities_printer.bluetoothSerial.writeBytes(new byte[] {});
                            activities_printer.bluetoothSerial.write(split[0]);
                            activities_printer.bluetoothSerial.writeBytes(new byte[] {});
                            activities_printer.bluetoothSerial.write(response.getString("bold"));
                            activities_printer.bluetoothSerial.writeBytes(new byte[] {});
                            activities_printer.bluetoothSerial.write((split.length > 1 ? split[1] : "") + "\n");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }else{
                    Toast toast = Toast.makeText(getApplicationContext(), "Anda belum terhubung keprinter", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        });
    }

    /**
     * Total = unit price tag × voucher count tag; nothing is computed until a product has set a
     * non-empty price tag.
     */
    private void countTotal(){
        if(!tvProductPrice2.getTag().toString().isEmpty()) {
            // Example: price tag "10000" and count 5 give 50000, stored raw in the tag and shown
            // with the device locale's digit grouping.
            int hasil = Integer.parseInt(tvProductPrice2.getTag().toString()) * Integer.parseInt(tvVoucherBulk.getTag().toString());
            NumberFormat numberFormat = NumberFormat.getNumberInstance();
            tvTotal.setTag(hasil);
            tvTotal.setText(": "+numberFormat.format(hasil));
        }
    }

    private void objDefault(){
        // The toolbar title comes from the launching intent and is reused as the title of every
        // result dialog.
        toolbar.setTitle(getIntent().getStringExtra("title"));
    }
}
