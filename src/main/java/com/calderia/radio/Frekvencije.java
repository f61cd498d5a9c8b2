/*
 * Shows a static layout whose only behavior is a back image that finishes the activity, returning
 * to the previous screen.
 */
package com.calderia.radio;

import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

public class Frekvencije extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frekvencije);

        ImageView imageViewFrekvencijeBack = findViewById(R.id.imageViewFrekvencijeBack);

        imageViewFrekvencijeBack.setOnClickListener(view -> finish());
    }
}
