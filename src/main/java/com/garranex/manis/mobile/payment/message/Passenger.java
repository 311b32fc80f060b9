/*
 * Shows a modal form for one passenger of a flight booking on activities_pesawat_step_4. After the
 * required fields are checked, it passes the values back through the activity's setPassenger. Each
 * call to show builds a new dialog with new views, so nothing carries over between rows. The
 * button styling reads the activity's customDrawable and colour fields.
 */
package com.garranex.manis.mobile.payment.message;

import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.garranex.manis.mobile.payment.R;
import com.garranex.manis.mobile.payment.activities.activities_pesawat_step_4;

/**
 * The form of one passenger row of activities_pesawat_step_4; saving hands the data to
 * setPassenger.
 */
public class Passenger {
    private activities_pesawat_step_4 activity;

    public Passenger(activities_pesawat_step_4 activity) {
        this.activity = activity;
    }

    /**
     * index is the row (0 is the contact) and title the row's title, sent back as the type.
     */
    public void show(final int index, final String title) {
        // Inflated without a parent because the dialog supplies the container.
        View view = activity.getLayoutInflater().inflate(R.layout.helpers_passenger, null);
        final Spinner spTitle = view.findViewById(R.id.spTitle);
        final EditText etIdNumber = view.findViewById(R.id.etIdNumber);
        final EditText etFirstName = view.findViewById(R.id.etFirstName);
        final EditText etLastName = view.findViewById(R.id.etLastName);
        final EditText etBirthDate = view.findViewById(R.id.etBirthDate);
        final EditText etMobilePhone = view.findViewById(R.id.etMobilePhone);
        final EditText etEmail = view.findViewById(R.id.etEmail);
        Button btnSave = view.findViewById(R.id.btnSave);

        // The title spinner offers Mr, Mrs and Ms, and the chosen text is passed on unchanged.
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, new String[]{"Mr", "Mrs", "Ms"});
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spTitle.setAdapter(arrayAdapter);
        // 30 is the corner radius handed to CustomDrawable.ButtonDrawable.
        btnSave.setBackground(activity.customDrawable.ButtonDrawable(btnSave, 30, activity.Color3D, activity.ColorPressed, activity.ColorDefault));

        // Created here but shown only at the end, once the save listener is attached.
        final AlertDialog alertDialog = new AlertDialog.Builder(activity).setTitle(title).setView(view).create();
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String firstname = etFirstName.getText().toString();
                String lastname = etLastName.getText().toString();
                String birthdate = etBirthDate.getText().toString();
                String mobilephone = etMobilePhone.getText().toString();
                String email = etEmail.getText().toString();
                // The contact (row 0) must also give a phone number and an email.
                if (firstname.isEmpty() || lastname.isEmpty() || birthdate.isEmpty() || (index == 0 && (mobilephone.isEmpty() || email.isEmpty()))) {
                    // On missing data the dialog stays open, and a centred toast lets the user
                    // fill in the fields.
                    Toast toast = Toast.makeText(activity, "Silahkan isi semua data", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else {
                    // The ID number is never required and may be empty, and phone and email may be
                    // empty for rows other than 0. The index goes out as a string, for example
                    // "2", and title is passed again as the last argument.
                    activity.setPassenger(String.valueOf(index), spTitle.getSelectedItem().toString(), etIdNumber.getText().toString(), firstname, lastname, birthdate, mobilephone, email, title);
                    alertDialog.dismiss();
                }
            }
        });
        alertDialog.show();
    }
}
