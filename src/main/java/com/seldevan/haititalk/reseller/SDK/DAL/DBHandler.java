/*
 * Keeps a local SQLite cache of countries and products in two tables, opened through
 * SQLiteOpenHelper. Building the database sets the static isFirstTime flag and asks Topups to
 * fetch countries, and any version change drops and recreates both tables, so raising
 * DATABASE_VERSION wipes cached rows. Inserts skip a row whose name is already stored, and the
 * read methods turn cursor rows back into Country and Product objects, parsing numeric columns
 * from their text.
 */
package com.seldevan.haititalk.reseller.SDK.DAL;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.seldevan.haititalk.reseller.MainActivity;
import com.seldevan.haititalk.reseller.SDK.DB.Country;
import com.seldevan.haititalk.reseller.SDK.DB.Product;

import java.util.ArrayList;

public class DBHandler  extends SQLiteOpenHelper {

    // All Static variables
    // Database Version
    private static final int DATABASE_VERSION = 47;

    // Database Name
    private static final String DATABASE_NAME = "Haititalk";
    /**
     * Set only in onCreate and never reset here, so it stays true for the rest of the process once
     * a fresh database has been built.
     */
    public static boolean  isFirstTime = false;
    // Table names
    private static final String TABLE_COUNTRIES = "countries";
    private static final String TABLE_PRODUCTS = "products";

    // Column names
    private static final String KEY_ID = "id";
    private static final String COUNTRY_NAME = "country_name";
    private static final String COUNTRY_NUMCODE = "country_numcode";
    private static final String COUNTRY_ISO = "country_iso";
    private static final String COUNTRY_PREFIX = "country_prefix";
    private static final String COUNTRY_MASK = "country_mask";
    private static final String COUNTRY_CURRENCY = "country_currency";
    private static final String UPDATED = "last_updated";

    private static final String PRODUCT_ID = "product_id";
    private static final String PRODUCT_NAME = "product_name";
    private static final String PRODUCT_FX = "product_fx";
    private static final String PRODUCT_FX_CAD = "product_fx_cad";
    private static final String PRODUCT_AMOUNTS = "product_amounts";

    public DBHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onConfigure(SQLiteDatabase db) {
        // Runs before onCreate or onUpgrade on each open, so write-ahead logging is on for every
        // connection this helper makes.
        db.enableWriteAheadLogging();
    }
    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
        DBHandler.isFirstTime = true;
        String CREATE_TABLE;
        Log.d("MainActivity","onCreate DB");
        // id is an INTEGER PRIMARY KEY, so SQLite assigns it on insert, and neither add method
        // sets it; last_updated takes the insert time when a row omits it, as addProduct does.
        CREATE_TABLE = "CREATE TABLE " + TABLE_COUNTRIES + "("
                + KEY_ID + " INTEGER PRIMARY KEY," + COUNTRY_NAME + " TEXT,"
                + COUNTRY_NUMCODE + " INTEGER," + COUNTRY_ISO + " TEXT,"
                + COUNTRY_MASK + " TEXT," +
                COUNTRY_PREFIX + " INTEGER," +
                COUNTRY_CURRENCY + " TEXT," + UPDATED + " DATETIME DEFAULT CURRENT_TIMESTAMP" + ")";

        db.execSQL(CREATE_TABLE);
        Log.d("MainActivity","TABLE COUNTRIES CREATED");

        // products repeats the country_iso and country_currency column names, linking each product
        // to a country by ISO text rather than by id.
        CREATE_TABLE = "CREATE TABLE " + TABLE_PRODUCTS + "("
                + KEY_ID + " INTEGER PRIMARY KEY," + COUNTRY_ISO + " TEXT,"
                + PRODUCT_ID + " INTEGER," + PRODUCT_AMOUNTS + " TEXT,"
                + PRODUCT_NAME + " TEXT," +
                PRODUCT_FX + " DECIMAL(11,2)," +
                PRODUCT_FX_CAD + " DECIMAL(11,2)," +
                COUNTRY_CURRENCY + " TEXT," + UPDATED + " DATETIME DEFAULT CURRENT_TIMESTAMP" + ")";

        db.execSQL(CREATE_TABLE);
        Log.d("MainActivity","TABLE PROUCTS CREATED");

        // Country data is requested whenever the tables are built, which includes every upgrade,
        // since onUpgrade ends by calling onCreate.
        fillCountries();
    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_COUNTRIES);
        // Both version arguments are ignored, so every upgrade rebuilds both tables empty and then
        // refetches countries through onCreate.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_PRODUCTS);
        // Create tables again
        onCreate(db);
    }

    // Adding new Country
    public void addCountry(Country country) {

        // Duplicates are judged by country name alone; an existing name leaves the stored row
        // untouched even when other fields differ.
        if(isExistsCountry(country.get_country_name())){
            Log.d("MainActivity","Country Exists");
        }
        else{
            Log.d("MainActivity","addCountry DB");
            // isExistsCountry closed the database, and the helper reopens it here.
            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put(COUNTRY_NAME, country.get_country_name()); // Country Name
            values.put(COUNTRY_ISO, country.get_country_iso()); // Country ISO
            values.put(COUNTRY_MASK, country.get_country_mask());
            values.put(COUNTRY_NUMCODE, country.get_country_numcode());

            values.put(COUNTRY_PREFIX, country.get_country_prefix());
            values.put(COUNTRY_CURRENCY, country.get_country_currency());
            values.put(UPDATED, country.get_last_update());

            // Inserting Row
            db.insert(TABLE_COUNTRIES, null, values);
            db.close(); // Closing database connection
        }
    }

    public boolean isExistsCountry(String countryName){
        SQLiteDatabase db = this.getReadableDatabase();

        // The name is bound as a query argument; String.valueOf turns a null name into the text
        // "null", so it matches only a row stored under that text.
        Cursor res =  db.rawQuery( "SELECT * from " + TABLE_COUNTRIES + " WHERE " + COUNTRY_NAME + " = ? ", new String[]{String.valueOf(countryName)} );
        if(res.getCount() > 0){
            res.close();
            db.close();
            return true;
        }

        res.close();
        db.close();
        return false;
    }

    public void addProduct(Product product) {
        // Products are matched by name across all countries, so another country's product with the
        // same name is not inserted.
        if(isExistsProduct(product.name)){
            Log.d("MainActivity","Product Exists");
        }
        else{
            Log.d("MainActivity","addProduct DB");
            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues values = new ContentValues();

            if(product.id == 1){
                Log.d("DB",product.fx.toString());
            }
            values.put(COUNTRY_ISO, product.countryISO);
            values.put(PRODUCT_ID, product.id);
            values.put(PRODUCT_AMOUNTS, product.amounts);
            values.put(PRODUCT_NAME, product.name);
            // fx and fx_cad go into DECIMAL(11,2) columns; getProducts reads them back as text and
            // parses them.
            values.put(PRODUCT_FX, product.fx);
            values.put(PRODUCT_FX_CAD, product.fx_cad);
            values.put(COUNTRY_CURRENCY, product.currency);

            // Inserting Row
            db.insert(TABLE_PRODUCTS, null, values);
            db.close(); // Closing database connection
        }
    }

    public boolean isExistsProduct(String productName){
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor res =  db.rawQuery( "SELECT * from " + TABLE_PRODUCTS + " WHERE " + PRODUCT_NAME + " = ? ", new String[]{String.valueOf(productName)} );
        if(res.getCount() > 0){
            res.close();
            db.close();
            return true;
        }

        res.close();
        db.close();
        return false;
    }

    public void fillCountries(){
        new Topups(MainActivity.instance).getCountries();

    }

    // Getting All Countries
    public ArrayList<Country> getCountries() {
        ArrayList<Country> countryList = new ArrayList<Country>();

        SQLiteDatabase db = this.getReadableDatabase();

        Cursor res =  db.rawQuery( "SELECT * from " + TABLE_COUNTRIES + " ORDER BY " + KEY_ID + " ASC ", null );

        // Walks the cursor from the first row until it is past the last; an empty table gives an
        // empty list.
        if (res.moveToFirst()) {
            while (res.isAfterLast() == false) {
                Country country = new Country();
                // Numeric columns are read as text and parsed, e.g. a stored 12 comes back as "12"
                // and then 12; a NULL numcode or prefix makes Integer.parseInt throw.
                country.set_id(Integer.parseInt(res.getString(res.getColumnIndex(KEY_ID))));
                country.set_country_numcode(Integer.parseInt(res.getString(res.getColumnIndex(COUNTRY_NUMCODE))));
                country.set_country_mask(res.getString(res.getColumnIndex(COUNTRY_MASK)));
                country.set_country_iso(res.getString(res.getColumnIndex(COUNTRY_ISO)));
                country.set_country_prefix( Integer.parseInt(res.getString(res.getColumnIndex(COUNTRY_PREFIX))));
                country.set_country_currency( res.getString(res.getColumnIndex(COUNTRY_CURRENCY)));
                country.set_country_name(res.getString(res.getColumnIndex(COUNTRY_NAME)));
                // Advancing before the add is harmless because the Country was already filled from
                // the current row.
                res.moveToNext();
                countryList.add(country);
            }
        }
        res.close();

        return countryList;
    }

    public ArrayList<Product> getProducts(String country_iso) {
        ArrayList<Product> productList = new ArrayList<Product>();

        SQLiteDatabase db = this.getReadableDatabase();

        // There is no ORDER BY, so products come back in whatever order SQLite returns them.
        Cursor res =  db.rawQuery( "SELECT * from " + TABLE_PRODUCTS + " WHERE " + COUNTRY_ISO + " = ?", new String[]{String.valueOf(country_iso)} );

        if (res.moveToFirst()) {
            while (res.isAfterLast() == false) {


                String name = res.getString(res.getColumnIndex(PRODUCT_NAME));
                Integer productID = Integer.parseInt(res.getString(res.getColumnIndex(PRODUCT_ID)));

                Product product = new Product();
                product.setName(name);
                product.setId(productID);
                product.setAmounts(res.getString(res.getColumnIndex(PRODUCT_AMOUNTS)));
                product.setCountryISO(res.getString(res.getColumnIndex(COUNTRY_ISO)));
                product.setCurrency(res.getString(res.getColumnIndex(COUNTRY_CURRENCY)));
                // A stored fx of 1.25 comes back as "1.25" and parses to 1.25; a NULL value makes
                // parseDouble throw.
                product.setFx( Double.parseDouble(res.getString(res.getColumnIndex(PRODUCT_FX))));
                product.setFx_cad( Double.parseDouble(res.getString(res.getColumnIndex(PRODUCT_FX_CAD))));
                productList.add(product);

                res.moveToNext();
            }
        }
        res.close();

        return productList;
    }

    public void deleteAll(){
        SQLiteDatabase db = this.getReadableDatabase();
        // The where clause "1" is true for every row, so both tables are emptied while their
        // structure and version stay.
        db.delete(TABLE_COUNTRIES,"1",null);
        db.delete(TABLE_PRODUCTS,"1",null);
        db.close();
    }


}
