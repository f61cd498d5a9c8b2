/*
 * Shows a contact form whose category spinner is filled from a web request on a background thread,
 * then sends the name, phone, message, category id, device name and a SHA-256 signature as a GET
 * query on a second background thread. The category labels are kept in arrayList, with the prompt
 * first, and mapped to ids in categoriesByName, so SendMessage can turn the selected label back
 * into an id. A message is sent only when every field validates and a real category is chosen, and
 * an "ok" reply closes the screen.
 */
package com.calderia.radio;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.basgeekball.awesomevalidation.AwesomeValidation;
import com.basgeekball.awesomevalidation.ValidationStyle;
import com.google.gson.Gson;
import com.calderia.radio.Helpers.CommonMethods;
import com.calderia.radio.Models.Web.ContactUsCategories;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

public class ContactUs extends AppCompatActivity {

    TextView textViewClose;
    TextView editTextName;
    TextView editTextPhone;
    TextView editTextMessage;
    Button buttonSend;
    ArrayAdapter<CharSequence> adapter;
    Spinner dropDownCategory;
    /**
     * Spinner labels: index 0 is the prompt, then category names in server order, so spinner
     * positions index straight into this list.
     */
    ArrayList<CharSequence> arrayList = new ArrayList<CharSequence>();
    /**
     * Maps each label to its category id; a repeated label keeps the id of its last occurrence.
     */
    HashMap<String,String> categoriesByName = new HashMap<>();
    AwesomeValidation awesomeValidation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);
        InitDropDown();
        InitComponents();
    }

    private void InitComponents(){
        textViewClose = findViewById(R.id.textViewClose);
        editTextName = findViewById(R.id.editTextName);
        editTextPhone = findViewById(R.id.editTextPhone);
        editTextMessage = findViewById(R.id.editTextMessage);
        buttonSend = findViewById(R.id.buttonSend);

        textViewClose.setOnClickListener(v -> finish());

        awesomeValidation = new AwesomeValidation(ValidationStyle.COLORATION);
        awesomeValidation.setColor(Color.YELLOW);
        // Name allows only ASCII letters and whitespace, so "Ana Marić" fails on the accented
        // letter; phone and message need just one non-whitespace character.
        awesomeValidation.addValidation(this, R.id.editTextName, "[a-zA-Z\\s]+", R.string.err_name);
        awesomeValidation.addValidation(this, R.id.editTextPhone, "(?m)^\\s*\\S+[\\s\\S]*$", R.string.err_phone);
        awesomeValidation.addValidation(this, R.id.editTextMessage, "^(?=\\s*\\S).*$", R.string.err_message);

        buttonSend.setOnClickListener(view ->  {
            // validate() runs first so invalid fields get colored even with no category picked;
            // the category toast appears only once all fields pass.
            boolean allInputsData = awesomeValidation.validate();
            // Null covers a spinner with no adapter yet, and comparing with the prompt text
            // rejects the entry at index 0.
            boolean category = dropDownCategory.getSelectedItem() != null && !dropDownCategory.getSelectedItem().toString().equals(getResources().getString(R.string.default_choose_cat));
            if (allInputsData) {
                if(category) SendMessage();
                else Toast.makeText(this, "Molimo izaberite kategoriju poruke", Toast.LENGTH_LONG).show();
            }
        });
    }

    private void InitDropDown() {
        TextView textViewSpinnerOverlap = findViewById(R.id.textViewSpinnerOverlap);
        // Taps on this text open the spinner's list, and onItemSelected below copies the chosen
        // label into it.
        textViewSpinnerOverlap.setOnClickListener(view -> dropDownCategory.performClick());

        dropDownCategory = findViewById(R.id.spinnerContactUs);
        dropDownCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                textViewSpinnerOverlap.setText(arrayList.get(position));
            }
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        setupSpinnerDropDown();
    }

    private void setupSpinnerDropDown() {
        new Thread(() -> {
            String catStr = CommonMethods.executeGET(getResources().getString(R.string.get_categories_contact_us));
            Gson gson = new Gson();
            // Clearing and re-adding the prompt keeps it at index 0 if the list is rebuilt.
            arrayList.clear();
            arrayList.add(getResources().getString(R.string.default_choose_cat));
            try {
                JSONArray catsArray = new JSONArray(String.valueOf(catStr)); // a failed request's null fails as bad JSON
                for (int i = 0; i < catsArray.length(); i++) {
                    ContactUsCategories cat = gson.fromJson(catsArray.getString(i), ContactUsCategories.class);
                    arrayList.add(cat.CONTACT_NAME);
                    categoriesByName.put(cat.CONTACT_NAME, cat.CONTACT_ID);
                }

                // The adapter is set only after the whole array parses; on a JSONException none is
                // set, so Send shows the category toast.
                CommonMethods.ExecuteOnUiThreadWithoutActivity(() -> {
                    adapter = new ArrayAdapter<>(ContactUs.this, R.layout.drop_down_category_item, arrayList);
                    adapter.setDropDownViewResource(R.layout.drop_down_category_item);
                    dropDownCategory.setAdapter(adapter);
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }).start();
    }

    private void SendMessage(){
        String catName  = dropDownCategory.getSelectedItem().toString();
        String name     = editTextName.getText().toString();
        String phone    = editTextPhone.getText().toString();
        String msg      = editTextMessage.getText().toString();
        String catId    = categoriesByName.get(catName);
        String device   = CommonMethods.getDeviceName();
        // Signature over the submitted fields, checked by the server
        String hash = CommonMethods.sha256(catId + name + phone + msg + "YOUR_HASH_SALT");
        new Thread(() -> {
            try {
                // User text and device name are URL-encoded; the id and hash are appended as they
                // are.
                String url = getResources().getString(R.string.contact_url) + "?" +
                        "id=" + catId + "&" +
                        "name=" + URLEncoder.encode(name, "UTF-8") + "&" +
                        "phone=" + URLEncoder.encode(phone, "UTF-8") + "&" +
                        "content=" + URLEncoder.encode(msg, "UTF-8") + "&" +
                        "device=" + URLEncoder.encode(device, "UTF-8") + "&" +
                        "hash=" + hash;
                String response = CommonMethods.executeGET(url);

                CommonMethods.ExecuteOnUiThreadWithoutActivity(() -> {
                    // A reply of " OK\n" trims and lowercases to "ok" and closes the form; any
                    // other body is shown as the error text.
                    if(response != null && response.toLowerCase().trim().equals("ok")){
                        Toast.makeText(this, "Poruka je uspesno poslata", Toast.LENGTH_LONG).show();
                        finish();
                    }
                    else{
                        Toast.makeText(this, response != null ? response : "Poruka nije poslata", Toast.LENGTH_LONG).show();
                    }
                });
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }).start();
    }
}
