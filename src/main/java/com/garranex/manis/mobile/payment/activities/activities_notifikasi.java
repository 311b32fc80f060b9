/*
 * Shows the messages table as a list of inflated rows and opens each message in an alert. onCreate
 * binds the views, styles them with the colours and typeface inherited from activities_master,
 * then fills llNotifikasi from the database. Tapping a row passes that row's stored fields to
 * showNotification. showNotification shows the alert, asks activities_home to mark the message
 * read, and then rebuilds the whole list so the row is redrawn with its new weight.
 */
package com.garranex.manis.mobile.payment.activities;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.garranex.manis.mobile.payment.R;
import com.garranex.manis.mobile.payment.others.Database;

/**
 * Lists the stored messages, newest first, unread ones in bold. A tap shows the message and marks
 * it read. The toolbar fields shadow activities_master's statics, which hold home's toolbar.
 */
public class activities_notifikasi extends activities_master {
    private Toolbar toolbar;
    private TextView toolbarTitle;
    private LinearLayout llNotifikasi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activities_notifikasi);
        objectDeclaration();
        objectStylish();
        loadNotification();
    }

    private void objectDeclaration() {
        toolbar = findViewById(R.id.toolbar);
        toolbarTitle = findViewById(R.id.toolbarTitle);
        llNotifikasi = findViewById(R.id.llNotifikasi);

        // The toolbar's own title is hidden so only toolbarTitle shows, and toolbarTitle takes its
        // text from the "title" extra set by the home menu.
        toolbar.setTitleTextColor(Color.TRANSPARENT);
        toolbar.setNavigationIcon(R.mipmap.arrow_back);
        toolbar.setContentInsetStartWithNavigation(0);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        toolbarTitle.setText(getIntent().getStringExtra("title"));
    }

    private void objectStylish() {
        // setStatusBarColor exists only from Lollipop on, so older devices keep their default
        // status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            getWindow().setStatusBarColor(Color.parseColor(Color3D));
        toolbar.setBackgroundColor(Color.parseColor(ColorDefault));
        toolbarTitle.setTypeface(typeface);
    }

    private void loadNotification() {
        // Every call starts from an empty list, because each tap calls this method again and would
        // otherwise add a second copy of every row.
        llNotifikasi.removeAllViews();
        SQLiteDatabase sqLiteDatabase = new Database(this).getReadableDatabase();
        // The column order here fixes the getString indexes below: 0 id, 1 type, 2 title, 3
        // message, 4 align, 5 read_, 6 time_entry. Ordering by rowid descending puts the most
        // recently inserted message first.
        Cursor cursor = sqLiteDatabase.rawQuery("select id, type, title, message, align, read_, time_entry from messages order by rowid desc", null);
        while (cursor.moveToNext()) {
            // The values are copied into final locals so the click listener built for this row
            // keeps its own message after the cursor moves on.
            final String id = cursor.getString(0);
            final String type = cursor.getString(1);
            final String title = cursor.getString(2);
            final String message = cursor.getString(3);
            final String align = cursor.getString(4);

            View row = getLayoutInflater().inflate(R.layout.rows_notifikasi, llNotifikasi, false);
            TextView tvTitle = row.findViewById(R.id.tvTitle);
            TextView tvMessage = row.findViewById(R.id.tvMessage);
            TextView tvTime = row.findViewById(R.id.tvTime);
            tvTitle.setText(title);
            // Only a read_ value equal to "no" gives bold; any other value, null included, gives
            // normal weight.
            tvTitle.setTypeface(typeface, "no".equals(cursor.getString(5)) ? Typeface.BOLD : Typeface.NORMAL);
            // The preview joins "|"-separated lines with spaces, so "Saldo|masuk" shows as "Saldo
            // masuk", while the alert below turns each "|" into a line break.
            tvMessage.setText(message.replace("|", " "));
            tvTime.setText(cursor.getString(6));
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showNotification(id, type, title, message, align);
                }
            });
            llNotifikasi.addView(row);
        }
        cursor.close();
    }

    private void showNotification(String id, String type, String title, String message, String align) {
        messageAlert.showMessage(type, title, message.replace("|", "\n"), "", "OK", align, drawables[0], drawables[1]);
        messageAlert.positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                messageAlert.alertDialog.dismiss();
            }
        });
        // The list is rebuilt only after readNotification, so the reload reads the read_ value it
        // leaves.
        activities_home.readNotification(id);
        loadNotification();
    }
}
