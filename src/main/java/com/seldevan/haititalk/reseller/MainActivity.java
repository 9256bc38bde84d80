/*
 * Hosts the reseller's main screen: a navigation drawer whose built-in and server-supplied entries
 * each put a fragment into the content frame, and a header with the agent's name, email, credit
 * and balance due. onCreate builds the drawer and records its items in order. It then fills the
 * header, creates the shared progress dialog and database handler, fetches countries if none are
 * stored, shows the dashboard and translates titles. Fragments reach this activity through the
 * static instance and the static progress methods, so onCreate must run before they are used.
 */
package com.seldevan.haititalk.reseller;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.seldevan.haititalk.reseller.SDK.DAL.Agent;
import com.seldevan.haititalk.reseller.SDK.DAL.DBHandler;
import com.seldevan.haititalk.reseller.SDK.DAL.Topups;
import com.seldevan.haititalk.reseller.SDK.DAL.Translator;
import com.seldevan.haititalk.reseller.SDK.DB.Country;
import com.seldevan.haititalk.reseller.SDK.DB.Product;
import com.seldevan.haititalk.reseller.SDK.DataObjects.Agent.AccountBalance;

import java.util.ArrayList;
import java.util.List;

import net.steamcrafted.materialiconlib.MaterialDrawableBuilder;
import net.steamcrafted.materialiconlib.MaterialMenuInflater;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    public final static String TAG = "MainActivity";

    /**
     * Shared by the static showProgress and dismissProgress; it is null until onCreate creates it,
     * so calling either of them earlier throws a NullPointerException.
     */
    public static ProgressDialog pb1;
    /**
     * Assigned in onCreate and read by fragments through getInstance so they can call back into
     * this activity; each new activity overwrites it.
     */
    public static MainActivity instance;
    TextView txtNavAgentName = null;
    TextView txtNavAgentEmail = null;
    TextView txtNavAgentCreditAvaliable = null;
    TextView txtNavAgentDue = null;
    TextView txtNumeralDue = null;
    TextView txtLabelBalanceDue = null;
    TextView avaliableLabel=null;
    HaititalkResellerApp htApp = null;
    /**
     * Every drawer item in menu order, built-in ones first and then the server-supplied ones;
     * onNavigationItemSelected uses an item's position in this list to find its entry in the app's
     * menu list.
     */
    final List<MenuItem> items= new ArrayList<>();
    /**
     * Set by the dashboard, topups, transactions and external-page setups; the other screen
     * methods leave it as it was.
     */
    public Fragment currentFragment = null;

    public static MainActivity getInstance(){
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        Menu menu = navigationView.getMenu();

        MaterialMenuInflater.with(this)
                .setDefaultColor(Color.GRAY)
                .inflate(R.menu.activity_main_drawer, menu);


        // Adds one drawer entry for each app menu entry, titled with its name. If the icon name is
        // not an IconValue constant, valueOf throws and the empty catch leaves that entry without
        // an icon.
        for(int i=0;i<HaititalkResellerApp.getInstance().menu.size();i++){
            MenuItem item = navigationView.getMenu().add( HaititalkResellerApp.getInstance().menu.get(i).name );
            try {
                item.setIcon(MaterialDrawableBuilder.with(this)
                        .setIcon(MaterialDrawableBuilder.IconValue.valueOf(HaititalkResellerApp.getInstance().menu.get(i).icon))
                        .setColor(Color.GRAY)
                        .build());
            }catch (Exception e){

            }
        }

        // Runs after the dynamic entries are added, so the list holds both kinds. It keeps the
        // same MenuItem objects, so the later title translation does not disturb indexOf lookups.
        for(int i=0;i<menu.size();i++){
            items.add(menu.getItem(i));
        }


        // The header views must be found before fillAccountInformation writes into them.
        View headerView = navigationView.getHeaderView(0);
        txtNavAgentName = (TextView) headerView.findViewById(R.id.nav_agent_name);
        txtNavAgentEmail = (TextView) headerView.findViewById(R.id.nav_agent_email);
        txtNavAgentCreditAvaliable = (TextView) headerView.findViewById(R.id.nav_agent_credit_avaliable);
        txtNavAgentDue = (TextView) headerView.findViewById(R.id.nav_agent_balance_due);
        txtNumeralDue = (TextView) headerView.findViewById(R.id.numeralDue);
        txtLabelBalanceDue = (TextView) headerView.findViewById(R.id.txtLabelDue);
        avaliableLabel=(TextView)headerView.findViewById(R.id.avaliableLabel);

        htApp = HaititalkResellerApp.getInstance();
         fillAccountInformation();

        pb1 = new ProgressDialog(this);

        instance=this;
        // Created before _tryCountries, which reads the stored countries through this handler.
        HaititalkResellerApp.getInstance().currentDBHandler = new DBHandler(this);


        _tryCountries();
        _setUpDashboard();

        // The pending-codes entry is made visible only when the user type is exactly MASTERAGENT.
        if(htApp.getUserType().equals("MASTERAGENT")){
            _showMasterAgentOptions();
        }

        _translateMenu();
        _setVersion();
    }
    private void _setVersion(){

        // Sends the app's version string through Agent.
        Agent agent=new Agent(this);
       agent.setVersion(HaititalkResellerApp.versionString);
    }

    /**
     * Replaces each drawer title with its translation for the account's language, using the
     * current title text as the key; dynamic entries are included. The header's available-credit
     * label is translated the same way.
     */
    private void _translateMenu(){
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        Menu menu = navigationView.getMenu();

        int i = 0;
        while(i<menu.size()){
            MenuItem item = menu.getItem(i);
            item.setTitle(Translator.Get(item.getTitle().toString(), HaititalkResellerApp.getInstance().getAccountInfo().lang));
            i=i+1;
        }

        avaliableLabel.setText(Translator.Get(avaliableLabel.getText().toString(), HaititalkResellerApp.getInstance().getAccountInfo().lang));
    }

    private void _showMasterAgentOptions(){
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);

        MenuItem pendingCodes = navigationView.getMenu().findItem(R.id.nav_pending_codes);
        pendingCodes.setVisible(true);
    }

    /**
     * Asks the server for countries only when the local database has none, so later launches reuse
     * the stored rows.
     */
    private void _tryCountries(){
        ArrayList<Country> countries = getCountries();

        if(countries.isEmpty()){
            Topups topups = new Topups(this);

            topups.getCountries();
        }

    }

    public void toast(String msg){
        Log.d(TAG, "TOAST CALLED");
        Toast toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Both lookups go through the handler that onCreate set on the app object.
     */
    public ArrayList<Product> getProducts(String countryID){
        return htApp.currentDBHandler.getProducts(countryID);
    }

    public ArrayList<Country> getCountries(){
        return htApp.currentDBHandler.getCountries();
    }

    /**
     * Blocks the calling thread for the given number of milliseconds; an interruption ends the
     * wait early and is ignored.
     */
    public void waitForWhile(long milliseconds){
        try {
            Thread.sleep(milliseconds);
        }catch (InterruptedException ie){

        }
    }

    /**
     * The dialog is not cancelable, so it stays up until dismissProgress is called.
     */
    public static void showProgress(String asTitle, String asMessage) {

        pb1.setTitle(asTitle);
        pb1.setMessage(asMessage);
        pb1.setCancelable(false);

        pb1.show();

    }
    public static void dismissProgress() {

        pb1.dismiss();
    }

    /**
     * Copies the app's stored account values into the drawer header; the balance due gets a
     * leading minus sign, so 25.00 is shown as -25.00.
     */
    private void fillAccountInformation(){
        txtNavAgentName.setText(HaititalkResellerApp.getInstance().getFullName());
        txtNavAgentEmail.setText(HaititalkResellerApp.getInstance().getEmail());
        txtNavAgentCreditAvaliable.setText(HaititalkResellerApp.getInstance().getAvaliableCredit());
        txtNavAgentDue.setText("-"+HaititalkResellerApp.getInstance().getBalanceDue());


        // Prepay accounts hide the balance-due value, numeral and label; INVISIBLE keeps their
        // layout space. Nothing in this method makes them visible again.
        if (HaititalkResellerApp.getInstance().getBillingType().equals("PREPAY")) {
            txtNavAgentDue.setVisibility(View.INVISIBLE);
            txtNumeralDue.setVisibility(View.INVISIBLE);
            txtLabelBalanceDue.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Stores the new balance on the app first, because fillAccountInformation reads it from there,
     * and then refreshes the header.
     */
    public void udpdateBalance(AccountBalance balance){

        HaititalkResellerApp.getInstance().setBalance(balance);
        fillAccountInformation();
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Back closes an open drawer before it leaves the activity.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Sign-out is handled here, and every item, sign-out included, is still passed on to the
        // superclass.
        if(id == R.id.action_singout){
            _signOut();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Sets the toolbar title to the tapped item's title, and each built-in branch then overrides
     * it with its own translated title. The drawer is closed in every case, and returning true
     * marks the item as selected.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        int id = item.getItemId();
        String title = item.getTitle().toString();
        getSupportActionBar().setTitle(title);

        if (id == R.id.nav_dashboard) {
            _setUpDashboard();
        } else if (id == R.id.nav_pinless_recharge) {
            _setUpPinless();
        } else if (id == R.id.nav_topup) {
            _setUpTopups();
        } else if (id == R.id.nav_card) {
            _showPaymentInformation();
        } else if (id == R.id.db_request) {
            reInstallDB();
        } else if (id == R.id.nav_pending_codes) {
            _showPendingCodes();
        } else{
            // Dynamic menu entries follow the six built-in drawer items
            Integer n= (items.indexOf(item))-6;

            // For an item that is not in the list, indexOf returns -1, which gives -7, so nothing
            // happens. The item at position 7 maps to app menu entry 1.
            if(n>=0) {
                NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);

                int size = navigationView.getMenu().size();
                // Clears every check first, so only the tapped external entry is left checked.
                for (int i = 0; i < size; i++) {
                    navigationView.getMenu().getItem(i).setChecked(false);

                }

                com.seldevan.haititalk.reseller.SDK.DataObjects.Menu.MenuItem menuItem = HaititalkResellerApp.getInstance().menu.get(n);
                item.setChecked(true);
                item.setCheckable(true);
                Log.d(TAG, "MENU -> "+ menuItem.url);

                // The title is translated again, with the already translated title used as the
                // key.
                getSupportActionBar().setTitle(Translator.Get(item.getTitle().toString(), HaititalkResellerApp.getInstance().getAccountInfo().lang));

                // The entry's page is loaded into an ExternalFragment that is given the entry's
                // URL.
                ExternalFragment fragment = new ExternalFragment();
                fragment.setUrl(menuItem.url);
                FragmentManager fragmentManager = getFragmentManager();
                fragmentManager.beginTransaction().replace(R.id.content_frame,
                        fragment).commit();

                currentFragment = fragment;

            }


        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);

        return true;
    }

    private void _deselect(){
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);

        int i = 0;
        while(i<navigationView.getMenu().size()){
            navigationView.getMenu().getItem(i).setCheckable(false);
            i++;
        }
    }

    /**
     * Starts the login screen in a fresh task that clears this task, then finishes this activity.
     */
    private void _signOut(){
        Intent intent = new Intent(MainActivity.this, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    public void setActionBarTitle(String title){
        getSupportActionBar().setTitle(title);
    }

    /**
     * Each screen method sets a translated toolbar title and replaces whatever content_frame
     * holds. The commit is asynchronous, so the new fragment's view is built later.
     */
    private void _setUpDashboard(){
        getSupportActionBar().setTitle( Translator.Get("Dashboard", HaititalkResellerApp.getInstance().getAccountInfo().lang) );
        DashboardFragment fragment = new DashboardFragment();
        FragmentManager fragmentManager = getFragmentManager();
        fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commit();
        currentFragment = fragment;
    }

    public void _setUpTopups(){
        getSupportActionBar().setTitle( Translator.Get("Topups Recharge", HaititalkResellerApp.getInstance().getAccountInfo().lang) );
        TopupsFragment fragment = new TopupsFragment();
        FragmentManager fragmentManager = getFragmentManager();
        fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commit();

        currentFragment = fragment;
    }

    public void _setUpListTransactions(){
        getSupportActionBar().setTitle( Translator.Get("Last Transactions", HaititalkResellerApp.getInstance().getAccountInfo().lang) );
        TransactionsFragment fragment = new TransactionsFragment();
        FragmentManager fragmentManager = getFragmentManager();
        fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commit();

        currentFragment = fragment;
    }

    /**
     * This method and the screen methods after it leave currentFragment unchanged.
     */
    public void _showPendingCodes(){
        getSupportActionBar().setTitle( Translator.Get("Pending Codes", HaititalkResellerApp.getInstance().getAccountInfo().lang) );
        PendingCodesFragment fragment = new PendingCodesFragment();
        FragmentManager fragmentManager = getFragmentManager();
        fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commit();
    }

    public void _setUpPinless(){
        getSupportActionBar().setTitle( Translator.Get("Pinless Recharge", HaititalkResellerApp.getInstance().getAccountInfo().lang) );
        PinlessFragment fragment = new PinlessFragment();
        FragmentManager fragmentManager = getFragmentManager();
        fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commit();
    }

    public void _showPinlessTicket(){
        getSupportActionBar().setTitle( Translator.Get("Ticket", HaititalkResellerApp.getInstance().getAccountInfo().lang) );
        PinlessTicketFragment fragment = new PinlessTicketFragment();
        FragmentManager fragmentManager = getFragmentManager();
        fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commit();
    }

    public void _showPaymentInformation(){
        getSupportActionBar().setTitle( Translator.Get("Make Payment", HaititalkResellerApp.getInstance().getAccountInfo().lang) );
        PaymentInformationFragment fragment = new PaymentInformationFragment();
        FragmentManager fragmentManager = getFragmentManager();
        fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commit();
    }

    public void _showTopupTicket(){
        getSupportActionBar().setTitle( Translator.Get("Ticket", HaititalkResellerApp.getInstance().getAccountInfo().lang) );
        TopupTicketFragment fragment = new TopupTicketFragment();
        FragmentManager fragmentManager = getFragmentManager();
        fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commit();
    }

    public void hideKeyboard(){

        // Does nothing when no view has focus, because the window token is taken from the focused
        // view.
        View v = getCurrentFocus();
        if(v!=null) {
            InputMethodManager inputManager = (InputMethodManager)
                    getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);

        }
    }

    /**
     * Empties the local database, asks for the countries again, shows the progress dialog and
     * notifies the server with the user's ID. The dialog is not closed here; that is done through
     * dismissProgress.
     */
    public void reInstallDB(){
        HaititalkResellerApp.getInstance().currentDBHandler.deleteAll();
        Topups topups = new Topups(this);
        topups.getCountries();

        showProgress("DB","Updating...");
        topups.notifyRequest(HaititalkResellerApp.getInstance().getUserID());
    }

}
