/*
 * Shows a contact page: a map with fixed location markers and, below it, one block per town with
 * address, phone, SMS, fax, marketing, studio and email lines. onCreateView runs the steps in
 * order: it finds the embedded map fragment and requests the map asynchronously, fills townInfos
 * from hard-coded data chosen by the app_name string resource, then inflates one town block per
 * entry. The map arrives later in onMapReady and is kept in _mMap, which town-name clicks use to
 * move the camera; until then those clicks do nothing. Phone lines open the dialer, and email
 * lines go through CommonMethods.sendEmail.
 */
package com.calderia.radio.Fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.calderia.radio.Callbacks.IEmptyCall;
import com.calderia.radio.Helpers.CommonMethods;
import com.calderia.radio.Models.TownModel;
import com.calderia.radio.R;

import java.util.ArrayList;

public class About_us extends Fragment implements OnMapReadyCallback {

    /**
     * Set in onAttach and used for the town inflater and for sending email, so both steps need the
     * fragment to be attached.
     */
    private Context _callingContext;
    private SupportMapFragment _mapFragment;
    /**
     * Null until onMapReady runs; town clicks check it before they move the camera.
     */
    private GoogleMap _mMap;
    private IEmptyCall _onClose;
    /**
     * Fixed positions shared by the town entries and the markers in onMapReady; because they are
     * static, one set serves every instance.
     */
    static final LatLng _tdiRadioBg = new LatLng(44.803075, 20.469372);
    static final LatLng _tdiRadioNis = new LatLng(43.325261, 21.905991);
    static final LatLng _tdiRadioCacak = new LatLng(43.886904, 20.354297);
    static final LatLng _tdiRadioNoviSad = new LatLng(45.254226, 19.836474);
    static final LatLng _tdiRadioBudva = new LatLng(42.283736, 18.866384);
    /**
     * Receives one inflated town block for each townInfos entry.
     */
    private LinearLayout _linearLayoutTownHolder;
    private LayoutInflater _inflater;
    /**
     * These view fields are reassigned on every pass of the initTowns loop, so after the loop they
     * point only at the last town's views.
     */
    private View _inflatedLayout;
    private View _view;
    private TextView textViewTown;
    private TextView textViewAddress;
    private TextView textViewSmsMms;
    private TextView textViewFax;
    private TextView textViewMarketing;
    private TextView textViewStudio;
    private TextView textViewStudio2;
    private TextView textViewEmail;
    private TextView textViewEmail2;

    /**
     * Rebuilt by getInfo each time the view is created; initTowns and the town click handlers
     * index into it.
     */
    private ArrayList<TownModel> townInfos = new ArrayList<>();


    public About_us() {
    }

    /**
     * Factory that creates the fragment and stores the given close callback on the new instance.
     */
    public static About_us NewInstance(IEmptyCall onClose){
        About_us instance = new About_us();
        instance._onClose = onClose;
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View mView = inflater.inflate(R.layout.fragment_about_us, container, false);

        // getInfo must fill townInfos before initViews loops over it; initGoogleMaps runs after
        // inflation so that the map fragment declared in the layout can be found.
        initGoogleMaps();
        getInfo();
        initViews(mView);

        return mView;
    }

    private void initViews(View mView) {
        _linearLayoutTownHolder = mView.findViewById(R.id.linearLayoutTownHolder);
        // Uses the context saved in onAttach, which runs before onCreateView.
        _inflater = LayoutInflater.from(_callingContext);

        initTowns(_inflater);
    }

    /**
     * For each town, inflates an about_us_single_town block, adds it to the holder, then fills its
     * lines through checkForVisibility, which hides any line whose data is null. Example: a town
     * with one email keeps textViewEmail2 in its layout state, while a town with two emails has it
     * made visible and filled with the second.
     */
    private void initTowns(LayoutInflater inflater) {
        for (int i = 0; i < townInfos.size();i++){
            // The first inflation only provides a parent for resolving layout params in the
            // second; only the second view is added to the holder.
            _view = inflater.inflate(R.layout.about_us_single_town,null);
            _inflatedLayout = inflater.inflate(R.layout.about_us_single_town,(ViewGroup) _view,false);

            // Dodajemo pogled
            _linearLayoutTownHolder.addView(_inflatedLayout);


            textViewTown = _inflatedLayout.findViewById(R.id.textViewTown);
            textViewTown.setText(townInfos.get(i).town);
            // A final copy of i is needed because a lambda can capture only effectively final
            // locals; it picks which town's position the click animates to.
            final int indexToFocus = i;
            // Zoom 16.0 matches the first camera position set in onMapReady; a click that comes
            // before the map is ready is ignored.
            textViewTown.setOnClickListener( v -> {if (_mMap != null) _mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(townInfos.get(indexToFocus).latLng, 16.0f));});

            textViewAddress = _inflatedLayout.findViewById(R.id.textViewAddress);
            // Both flags are false, so the address line gets its text but no click action.
            checkForVisibility(textViewAddress,townInfos.get(i).adresa,"Adresa",false,false);

            textViewSmsMms = _inflatedLayout.findViewById(R.id.textViewSmsMms);
            // The first flag set to true makes tapping this line open the dialer with its number.
            checkForVisibility(textViewSmsMms,townInfos.get(i).smsMMS,"SMS/MMS broj",true,false);

            textViewFax = _inflatedLayout.findViewById(R.id.textViewFax);
            checkForVisibility(textViewFax,townInfos.get(i).fax,"FAX",true,false);


            textViewMarketing = _inflatedLayout.findViewById(R.id.textViewMarketing);
            checkForVisibility(textViewMarketing,townInfos.get(i).marketing,"Marketing",true,false);


            // Ne bi trebalo nikad da bude null
            textViewStudio = _inflatedLayout.findViewById(R.id.textViewStudio);
            // Only the first studio entry goes here; get(0) requires the list to be non-empty.
            checkForVisibility(textViewStudio,townInfos.get(i).studio.get(0),"Studio",true,false);


            // Studio check
            if (townInfos.get(i).studio.size() > 1){
                textViewStudio2 = _inflatedLayout.findViewById(R.id.textViewStudio2);
                textViewStudio2.setVisibility(View.VISIBLE);
                checkForVisibility(textViewStudio2,townInfos.get(i).studio.get(1),"Studio",true,false);
            }

            // Ne bi trebale nikad da budu null
            textViewEmail = _inflatedLayout.findViewById(R.id.textViewEmail);
            // Email lines set only the second flag, so tapping them goes to sendEmail instead of
            // the dialer.
            checkForVisibility(textViewEmail,townInfos.get(i).email.get(0),"Email",false,true);

            // Mail Check
            if (townInfos.get(i).email.size() > 1){
                textViewEmail2 = _inflatedLayout.findViewById(R.id.textViewEmail2);
                textViewEmail2.setVisibility(View.VISIBLE);
                checkForVisibility(textViewEmail2,townInfos.get(i).email.get(1),"Email",false,true);
            }

        }
    }

    /**
     * If the map fragment is not found, getMapAsync is never called, onMapReady never runs and
     * _mMap stays null.
     */
    private void initGoogleMaps(){
        _mapFragment = (SupportMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.map);
        if (_mapFragment != null) {
            _mapFragment.getMapAsync(this);
        }
    }

    /**
     * Picks one of three hard-coded datasets by comparing the app_name resource. Each of two names
     * gives a single town, and any other name gives five towns. Each TownModel is built from
     * string lists, single strings or null, a display name and one of the static positions.
     */
    private void getInfo(){
        ArrayList<String> bgPhones;
        ArrayList<String> bgSms;
        ArrayList<String> bgEmails;
        // The view is made again when back returns here, and the towns are listed once.
        townInfos.clear();

        // The comparison is exact and case-sensitive; any other app name falls through to the
        // five-town branch.
        if (getResources().getString(R.string.app_name).equals("Hit FM Radio")){
            bgPhones = new ArrayList<>();
            bgSms = new ArrayList<>();
            bgEmails = new ArrayList<>();

            bgPhones.add("+381 11 0000 001");
            bgSms.add("+381 11 0000 002");
            bgEmails.add("marketing@station-a.example");

            TownModel bgHit = new TownModel("Primer ulica 1, 11000 Beograd",
                    bgPhones,
                    bgSms,
                    "+381 11 0000 003",
                    "+381 69 0000 004",
                    bgEmails,
                    "Beograd",
                    _tdiRadioBg);
            townInfos.add(bgHit);
        }else if (getResources().getString(R.string.app_name).equals("Karolina")){
            bgPhones = new ArrayList<>();
            bgSms = new ArrayList<>();
            bgEmails = new ArrayList<>();

            bgPhones.add("+381 11 0000 005");
            bgSms.add("+381 11 0000 002");
            bgEmails.add("marketing@station-b.example");

            TownModel bgKarolina = new TownModel("Primer ulica 2, 11000 Beograd",
                    bgPhones,
                    bgSms,
                    "+381 11 0000 003",
                    "+381 69 0000 006",
                    bgEmails,
                    "Beograd",
                    _tdiRadioBg);
            townInfos.add(bgKarolina);

        }else {
            // Only this branch adds the extra towns; those towns pass null for several fields, so
            // checkForVisibility hides the matching lines.
            bgPhones = new ArrayList<>();
            bgSms = new ArrayList<>();
            bgEmails = new ArrayList<>();

            bgPhones.add("+381 11 0000 007");
            bgSms.add("+381 11 0000 008");
            bgEmails.add("marketing@station-c.example");
            // A second email makes initTowns show textViewEmail2 for this town.
            bgEmails.add("produkcija@station-c.example");

            TownModel bgTdi = new TownModel("Primer ulica 1, 11000 Beograd",
                    bgPhones,
                    bgSms,
                    "+381 11 0000 003",
                    "+381 69 0000 009",
                    bgEmails,
                    "Beograd",
                    _tdiRadioBg);
            townInfos.add(bgTdi);


            // Nis
            ArrayList<String> phonesNis = new ArrayList<>();
            ArrayList<String> emailsNis = new ArrayList<>();

            phonesNis.add("+381 18 000 0010");
            phonesNis.add("+381 65 000 0011");

            emailsNis.add("marketingnis@station-c.example");

            TownModel nis = new TownModel("Primer ulica 3, 18000 Niš",
                    phonesNis,
                    null,
                    null,
                    null,
                    emailsNis,
                    "Niš",
                    _tdiRadioNis);
            townInfos.add(nis);

            // Cacak
            ArrayList<String> phonesCacak = new ArrayList<>();
            ArrayList<String> emailsCacak = new ArrayList<>();

            phonesCacak.add("+381 32 000 012");
            phonesCacak.add("+381 60 0000 013");

            emailsCacak.add("marketingcacak@station-c.example");

            TownModel cacak = new TownModel("Primer ulica 4, 32000 Čačak",
                    phonesCacak,
                    null,
                    null,
                    null,
                    emailsCacak,
                    "Čačak",
                    _tdiRadioCacak);
            townInfos.add(cacak);

            // NoviSad

            ArrayList<String> phonesNoviSad = new ArrayList<>();
            ArrayList<String> emailsNoviSad = new ArrayList<>();

            phonesNoviSad.add("+381 21 00 00 14");
            phonesNoviSad.add("+381 60 0000 015");
            emailsNoviSad.add("marketingns@station-c.example");

            TownModel noviSad = new TownModel("Primer ulica 5, 21000 Novi Sad",
                    phonesNoviSad,
                    null,
                    null,
                    null,
                    emailsNoviSad,
                    "Novi Sad",
                    _tdiRadioNoviSad);
            townInfos.add(noviSad);

            // Budva

            ArrayList<String> phonesBud = new ArrayList<>();
            ArrayList<String> emailsBud = new ArrayList<>();

            phonesBud.add("+382 69 000 016");
            emailsBud.add("marketingcg@station-c.example");

            TownModel budva = new TownModel("Primer ulica 6, 85310 Budva",
                    phonesBud,
                    null,
                    null,
                    null,
                    emailsBud,
                    "Budva",
                    _tdiRadioBudva);
            townInfos.add(budva);

        }
    }

    /**
     * List overload: shows only the first entry, as "label: value", and attaches the click action
     * to that entry; a null or empty list hides the line with GONE, so it takes no space.
     */
    private void checkForVisibility(TextView txt, ArrayList<String> infos,String textToAppend,boolean neededInitClick, boolean emailInitClick){
        if (infos!= null && infos.size() > 0){
            txt.setText(textToAppend+": "+infos.get(0));
            // If both flags are true, the dialer wins because email is only the else-if branch; if
            // both are false, no listener is set.
            if (neededInitClick)
                txt.setOnClickListener(v -> {dialContactPhone(infos.get(0));});
            else if (emailInitClick)
                txt.setOnClickListener(v -> {sendEmail(infos.get(0));});
        }
        else {
            txt.setVisibility(View.GONE);
        }
    }

    /**
     * String overload, with the same rules for a single value; only null hides the line, as there
     * is no check for emptiness.
     */
    private void checkForVisibility(TextView txt, String info, String textToAppend, boolean neededInitClick, boolean emailInitClick){
        if (info == null){
            txt.setVisibility(View.GONE);
        }else {
            txt.setText(textToAppend+": "+info);
            if (neededInitClick)
                txt.setOnClickListener(v -> {dialContactPhone(info);});
            else if (emailInitClick)
                txt.setOnClickListener(v -> {sendEmail(info);});
        }
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in; nothing is dialled until the
     * user acts, so no call permission is needed.
     */
    private void dialContactPhone(final String phoneNumber) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + phoneNumber));
        startActivity(intent);
    }

    /**
     * Passes the context saved in onAttach on to the shared helper.
     */
    private void sendEmail(final String emailHere) {
        CommonMethods.sendEmail(_callingContext,emailHere);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for initViews and sendEmail.
        _callingContext = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // From here on, town-name clicks can move the camera. Adds a marker on each of the five
        // static positions, whatever townInfos holds, then animates to the first position at zoom
        // 16.
        _mMap = googleMap;

        _mMap.addMarker(new MarkerOptions().position(_tdiRadioBg).title("Primer ulica 1, BG"));
        _mMap.addMarker(new MarkerOptions().position(_tdiRadioNis).title("Primer ulica 3, Niš"));
        _mMap.addMarker(new MarkerOptions().position(_tdiRadioCacak).title("Primer ulica 4, Čačak"));
        _mMap.addMarker(new MarkerOptions().position(_tdiRadioNoviSad).title("Primer ulica 5, Novi Sad"));
        _mMap.addMarker(new MarkerOptions().position(_tdiRadioBudva).title("Primer ulica 6, Budva"));
        _mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(_tdiRadioBg, 16.0f));
    }
}
