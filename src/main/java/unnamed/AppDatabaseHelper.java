/*
 * Keeps a local SQLite copy of the signed-in user, the category and place trees, custom field
 * definitions and favorite ids, and turns rows back into Category, Place and Ads objects. Every
 * method opens the database through SQLiteOpenHelper, runs one query or write, and closes it
 * again, so no handle is held between calls. Category, place and field lists are replaced
 * wholesale: each save drops and recreates its table, then inserts the whole list in one
 * transaction. The "WithAll" readers put a made-up "all" entry first; for a non-root parent its id
 * can be turned back with stripAllMarker.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.obbetor.app.datamodel.Ads;
import com.obbetor.app.modules.panel.model.Login;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AppDatabaseHelper extends SQLiteOpenHelper {

    private static final String TAG = "atc";

    public AppDatabaseHelper(Context context) {
        // Database file "db.db" at schema version 1; raising the version makes onUpgrade drop
        // every table, user and favorites included.
        super(context, "db.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Ids and counts are TEXT columns, so integers put through ContentValues are stored as
        // text and the readers parse them back with Integer.parseInt or Long.parseLong.
        db.execSQL("create table categories (id INTEGER PRIMARY KEY AUTOINCREMENT , cat_id TEXT,cat_name TEXT ,parent TEXT ,last TEXT,img TEXT,count TEXT ,slug TEXT ,description TEXT ,link TEXT,cat_order TEXT )");
        db.execSQL("create table places (id INTEGER PRIMARY KEY AUTOINCREMENT , place_id TEXT, name TEXT ,parent TEXT ,count TEXT ,slug TEXT ,link TEXT,place_order TEXT )");
        db.execSQL("create table fields (id INTEGER PRIMARY KEY AUTOINCREMENT , field_id TEXT, name TEXT ,type TEXT ,options TEXT ,required TEXT ,searchable TEXT,category_id TEXT,sort TEXT )");
        db.execSQL("create table favorite (id INTEGER PRIMARY KEY AUTOINCREMENT , favorite_id TEXT)");
        // user_id is an INTEGER PRIMARY KEY, so it is the row id itself and a second row with the
        // same value is rejected.
        db.execSQL("create table user (user_id INTEGER PRIMARY KEY ,name TEXT ,email TEXT ,mobile TEXT ,region TEXT ,region_id TEXT ,city TEXT ,city_id TEXT ,token TEXT ,city_area TEXT ,city_area_id TEXT ,zip TEXT ,username TEXT ,website TEXT ,phone TEXT ,country TEXT ,address TEXT ,lat TEXT ,long TEXT ,company TEXT ,reg_date TEXT ,mod_date TEXT ,info TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int i, int i1) {
        db.execSQL("DROP TABLE IF EXISTS categories");
        db.execSQL("DROP TABLE IF EXISTS places");
        db.execSQL("DROP TABLE IF EXISTS fields");
        db.execSQL("DROP TABLE IF EXISTS favorite");
        db.execSQL("DROP TABLE IF EXISTS user");
        onCreate(db);
    }

    /**
     * Copies the nested user data of a login result into one row of user; earlier rows are not
     * removed here, clearUser does that.
     */
    public boolean saveUser(Login login) {
        ContentValues values = new ContentValues();
        values.put("user_id", login.getData().getUserData().getId());
        values.put("name", login.getData().getUserData().getName());
        values.put("email", login.getData().getUserData().getEmail());
        values.put("mobile", login.getData().getUserData().getMobile());
        values.put("region", login.getData().getUserData().getRegion());
        values.put("region_id", login.getData().getUserData().getRegionId());
        values.put("city", login.getData().getUserData().getCity());
        values.put("city_id", login.getData().getUserData().getCityId());
        values.put("token", login.getData().getUserData().getToken());
        values.put("city_area", login.getData().getUserData().getCityArea());
        values.put("city_area_id", login.getData().getUserData().getCityAreaId());
        values.put("zip", login.getData().getUserData().getZip());
        values.put("username", login.getData().getUserData().getUsername());
        values.put("website", login.getData().getUserData().getWebsite());
        values.put("phone", login.getData().getUserData().getPhoneLand());
        values.put("country", login.getData().getUserData().getCountry());
        values.put("company", login.getData().getUserData().getCompany());
        values.put("address", login.getData().getUserData().getAddress());
        values.put("lat", login.getData().getUserData().getLocationLat());
        values.put("long", login.getData().getUserData().getLocationLong());
        values.put("reg_date", login.getData().getUserData().getRegDate());
        values.put("mod_date", login.getData().getUserData().getModDate());
        values.put("info", login.getData().getUserData().getInfo());

        SQLiteDatabase db = this.getWritableDatabase();
        // insert returns -1 instead of throwing when the row is rejected, for example when the
        // same user_id is already stored; otherwise it returns the row id, which for an integer
        // user_id is that id.
        long id = db.insert("user", null, values);
        Log.i("login_in", "add userr: " + id);
        db.close(); // Closing database connection
        // Only a positive row id counts as success, so -1 gives false.
        if (id > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Get user data from sqlite
     */
    public HashMap<String, String> getUser(){
        HashMap<String,String> user = new HashMap<String,String>();
        String selectQuery = "SELECT  * FROM " + "user";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        // Move to first row
        cursor.moveToFirst();
        // moveToFirst on an empty cursor leaves it on no row, so this check keeps getString from
        // running and an empty map comes back; with several rows only the first is read.
        if(cursor.getCount() > 0){
            // zip and username are written by saveUser but are not copied into the map.
            user.put("user_id", cursor.getString(cursor.getColumnIndex("user_id")));
            user.put("name", cursor.getString(cursor.getColumnIndex("name")));
            user.put("email", cursor.getString(cursor.getColumnIndex("email")));
            user.put("mobile", cursor.getString(cursor.getColumnIndex("mobile")));
            user.put("token", cursor.getString(cursor.getColumnIndex("token")));
            user.put("website", cursor.getString(cursor.getColumnIndex("website")));
            user.put("address", cursor.getString(cursor.getColumnIndex("address")));
            user.put("region_id", cursor.getString(cursor.getColumnIndex("region_id")));
            user.put("region", cursor.getString(cursor.getColumnIndex("region")));
            user.put("city", cursor.getString(cursor.getColumnIndex("city")));
            user.put("city_id", cursor.getString(cursor.getColumnIndex("city_id")));
            user.put("phone", cursor.getString(cursor.getColumnIndex("phone")));
            user.put("info", cursor.getString(cursor.getColumnIndex("info")));
            user.put("city_area", cursor.getString(cursor.getColumnIndex("city_area")));
            user.put("city_area_id", cursor.getString(cursor.getColumnIndex("city_area_id")));
            user.put("country", cursor.getString(cursor.getColumnIndex("country")));
            user.put("company", cursor.getString(cursor.getColumnIndex("company")));
            user.put("lat", cursor.getString(cursor.getColumnIndex("lat")));
            user.put("long", cursor.getString(cursor.getColumnIndex("long")));
            user.put("reg_date", cursor.getString(cursor.getColumnIndex("reg_date")));
            user.put("mod_date", cursor.getString(cursor.getColumnIndex("mod_date")));
        }
        cursor.close();
        db.close();
        Log.d(TAG, "Fetching user from Sqlite: " + user.toString());

        return user;
    }

    /**
     * Delete all user info
     * */
    public void clearUser() {
        // Afterwards getUser returns an empty map and saveUser can insert any user_id again
        // without a primary key clash.
        SQLiteDatabase db = this.getWritableDatabase();
        // Delete All Rows
        db.delete("user", null, null);
        db.close();
        Log.d(TAG, "Deleted all user info from sqlite");
    }

    /**
     * Lists the direct children of one category, every row whose parent text equals the argument,
     * in table order; only id, name, image and parent are filled, and an id with no children gives
     * an empty list.
     */
    public List<Category> getSubCategories(String Parent) {

        List<Category> cats = new ArrayList<Category>();
        SQLiteDatabase db = this.getReadableDatabase();

        // The argument is compared as text, matching how saveCategories stores the int parent:
        // parent 5 is stored as "5" and found with "5".
        Cursor cursor = db.rawQuery("select * from categories where parent = ?", new String[]{String.valueOf(Parent)});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Category cat = new Category();
            // cat_id and parent must hold integer text, otherwise Integer.parseInt throws
            // NumberFormatException.
            cat.setId(Integer.parseInt(cursor.getString(cursor.getColumnIndex("cat_id"))));
            cat.setName(cursor.getString(cursor.getColumnIndex("cat_name")));
            cat.setImage(cursor.getString(cursor.getColumnIndex("img")));
            cat.setParent(Integer.parseInt(cursor.getString(cursor.getColumnIndex("parent"))));
            cats.add(cat);
            cursor.moveToNext();
        }
        cursor.close();
        db.close();
        return cats;
    }

    /**
     * Same child list as getSubCategories with an "all" entry first. For "0" that entry is always
     * added with the fixed id 1110000111 and a fixed label; for another parent it is added only
     * when children exist, with id "1001" followed by the parent's id and the parent's name after
     * a label prefix. Parent must not be null. Example: parent "25" with two children gives three
     * items, the first with id 100125.
     */
    public List<Category> getCategoriesWithAll(String Parent) {

        List<Category> cats = new ArrayList<Category>();
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery("select * from categories where parent = ?", new String[]{String.valueOf(Parent)});
        cursor.moveToFirst();
        if (Parent.equals("0")) {
            Category cat = new Category();
            cat.setId(1110000111);
            cat.setName("همه دسته بندی ها");
            cat.setImage("all");
            cat.setParent(0);
            cats.add(cat);
        } else {
            if (cursor != null && cursor.getCount() > 0) {
                // If no row has cat_id equal to Parent, getCategoryById returns a blank Category,
                // so the entry gets id 10010 and the text null as name.
                Category catParent = getCategoryById(Parent);
                Category cat = new Category();
                // Parent ids of up to six digits fit in an int, e.g. 999999 gives 1001999999; a
                // longer id makes Integer.valueOf throw NumberFormatException.
                cat.setId(Integer.valueOf("1001" + catParent.getId()));
                cat.setName("همه دسته بندی " + catParent.getName());
                cat.setImage("all");
                cat.setParent(0);
                cats.add(cat);
            }
        }
        // The cursor was positioned on its first row before the entry was added, so this loop
        // still starts at the first child.
        while (!cursor.isAfterLast()) {
            Category cat = new Category();
            cat.setId(Integer.parseInt(cursor.getString(cursor.getColumnIndex("cat_id"))));
            cat.setName(cursor.getString(cursor.getColumnIndex("cat_name")));
            cat.setImage(cursor.getString(cursor.getColumnIndex("img")));
            cat.setParent(Integer.parseInt(cursor.getString(cursor.getColumnIndex("parent"))));
            cats.add(cat);
            cursor.moveToNext();
        }

        cursor.close();

        db.close();
        return cats;
    }

    /**
     * With several matching rows the loop overwrites the same object, so the last one wins; with
     * no match the result is a new Category with id 0, parent 0 and null name and image.
     */
    public Category getCategoryById(String Id) {

        List<Category> cats = new ArrayList<Category>();
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery("select * from categories where cat_id = ?", new String[]{String.valueOf(Id)});
        cursor.moveToFirst();
        Category cat = new Category();
        while (!cursor.isAfterLast()) {
            cat.setId(Integer.parseInt(cursor.getString(cursor.getColumnIndex("cat_id"))));
            cat.setName(cursor.getString(cursor.getColumnIndex("cat_name")));
            cat.setImage(cursor.getString(cursor.getColumnIndex("img")));
            cat.setParent(Integer.parseInt(cursor.getString(cursor.getColumnIndex("parent"))));
            cursor.moveToNext();
        }
        cursor.close();
        db.close();
        return cat;
    }

    /**
     * Replaces the whole categories cache. The table is dropped and recreated first because cat_id
     * has no unique constraint, so inserting over old rows would leave duplicates; this happens
     * outside the transaction, so old rows are gone even if the inserts later fail.
     */
    public void saveCategories(List<Category> cats) {

        dropCategoriesTable();
        createCategoriesTable();
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            // One ContentValues is reused; every key is put again on each pass, so nothing carries
            // over from the previous category.
            ContentValues values = new ContentValues();
            for (Category cat : cats) {
                values.put("cat_id", cat.getId());
                values.put("cat_name", cat.getName());
                values.put("parent", cat.getParent());
                values.put("last", cat.getLast());
                values.put("link", cat.getLink());
                values.put("img", cat.getImage());
                values.put("description", cat.getDescription());
                values.put("count", cat.getCount());
                values.put("slug", cat.getSlug());
                // Every row gets cat_order 0, and no query in this class orders by it.
                values.put("cat_order", 0);

                // A failed row gives -1 here rather than an exception, so the loop goes on and the
                // transaction still commits.
                long insertId = db.insert("categories", null, values);
                Log.i("category_in", "add cat: " + insertId);
            }

            // Without this call endTransaction rolls back every insert of the loop, which is what
            // happens when a Category getter throws.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        db.close(); // Closing database connection


    }

    /**
     * Called alone it leaves no categories table, so the category readers fail until
     * createCategoriesTable runs.
     */
    public void dropCategoriesTable() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DROP TABLE IF EXISTS categories");
        db.close();
    }

    public void createCategoriesTable() {
        SQLiteDatabase db = this.getWritableDatabase();
        // Same schema as in onCreate; the two statements must be kept in step.
        db.execSQL("create table categories (id INTEGER PRIMARY KEY AUTOINCREMENT , cat_id TEXT,cat_name TEXT ,parent TEXT ,last TEXT,img TEXT,count TEXT ,slug TEXT ,description TEXT ,link TEXT,cat_order TEXT )");
        db.close();
    }

    /**
     * Adds a row on every call without looking for an existing one, so saving the same id twice
     * stores it twice; removeFavorite deletes all copies.
     */
    public void saveFavorite(String id) {

        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put("favorite_id", id);

            long insertId = db.insert("favorite", null, values);
            Log.i("favorite_in", "add favorite: " + insertId);

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        db.close(); // Closing database connection


    }

    /**
     * Returns one Ads per favorite row in table order, holding only its id; each favorite_id must
     * parse as a long.
     */
    public List<Ads> getFavorites() {

        List<Ads> favs = new ArrayList<Ads>();
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery("select * from favorite", null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Ads fav = new Ads();
            fav.setId(Long.parseLong(cursor.getString(cursor.getColumnIndex("favorite_id"))));
            favs.add(fav);
            cursor.moveToNext();
        }
        cursor.close();
        db.close();
        return favs;

    }

    /**
     * One Ads per row with that favorite_id, so an empty list means the id is not saved and more
     * than one item means it was saved repeatedly.
     */
    public List<Ads> getFavoritesById(String id) {

        List<Ads> favs = new ArrayList<Ads>();
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery("select * from favorite where favorite_id = ?", new String[]{String.valueOf(id)});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Ads fav = new Ads();
            fav.setId(Long.parseLong(cursor.getString(cursor.getColumnIndex("favorite_id"))));
            favs.add(fav);
            cursor.moveToNext();
        }
        cursor.close();
        db.close();
        return favs;

    }

    /**
     * Deletes every row with that favorite_id; true when at least one was removed, false when none
     * matched.
     */
    public Boolean removeFavorite(String id) {
        boolean res = false;
        SQLiteDatabase db = this.getWritableDatabase();
        long affected = db.delete("favorite", "favorite_id=?", new String[]{String.valueOf(id)});
        db.close();
        if (affected > 0) {
            res = true;
        }
        return res;
    }

    /**
     * Same order as saveCategories for the places table: drop, recreate, then one transaction with
     * place_order 0 and the reused ContentValues overwritten on each pass.
     */
    public void savePlaces(List<Place> places) {

        dropPlacesTable();
        createPlacesTable();
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            for (Place place : places) {
                values.put("place_id", place.getId());
                values.put("name", place.getName());
                values.put("parent", place.getParent());
                values.put("count", place.getCount());
                values.put("slug", place.getSlug());
                values.put("link", place.getLink());
                values.put("place_order", 0);

                long insertId = db.insert("places", null, values);
                Log.i("place_in", "add place: " + insertId);
            }

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        db.close(); // Closing database connection

    }

    /**
     * Only place_id and name are read back; parent, count, slug and link of the returned places
     * stay at their defaults.
     */
    public List<Place> getPlacesByParent(String parent) {

        List<Place> places = new ArrayList<Place>();
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery("select * from places where parent = ?", new String[]{String.valueOf(parent)});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {

            Place place = new Place();
            place.setId(Integer.parseInt(cursor.getString(cursor.getColumnIndex("place_id"))));
            place.setName(cursor.getString(cursor.getColumnIndex("name")));
            places.add(place);

            cursor.moveToNext();
        }
        cursor.close();
        db.close();
        return places;

    }

    /**
     * Mirrors getCategoriesWithAll: for "0" an entry with the fixed id 1110000111 always comes
     * first, for another parent an entry with id "1001" plus the parent's id comes first only when
     * it has children. Listed places carry only id and name.
     */
    public List<Place> getPlacesWithAll(String parent) {

        List<Place> places = new ArrayList<Place>();
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery("select * from places where parent = ?", new String[]{String.valueOf(parent)});
        cursor.moveToFirst();
        if (parent.equals("0")) {
            Place place = new Place();
            place.setId(1110000111);
            place.setName("همه استان ها");
            place.setParent(0);
            places.add(place);
        } else {
            if (cursor != null && cursor.getCount() > 0) {
                Place placeParent = getPlaceById(parent);
                Place place = new Place();
                // As with categories, parent ids of up to six digits fit, e.g. 8 gives 10018.
                place.setId(Integer.valueOf("1001" + placeParent.getId()));
                place.setName("همه شهرهای " + placeParent.getName());
                place.setParent(0);
                places.add(place);
            }
        }
        while (!cursor.isAfterLast()) {

            Place place = new Place();
            place.setId(Integer.parseInt(cursor.getString(cursor.getColumnIndex("place_id"))));
            place.setName(cursor.getString(cursor.getColumnIndex("name")));
            places.add(place);

            cursor.moveToNext();
        }
        cursor.close();
        db.close();
        return places;

    }

    /**
     * Last matching row wins; with no match a blank Place with id 0 and null name comes back,
     * which getPlacesWithAll turns into id 10010.
     */
    public Place getPlaceById(String id) {

        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery("select * from places where place_id = ?", new String[]{String.valueOf(id)});
        cursor.moveToFirst();
        Place place = new Place();
        while (!cursor.isAfterLast()) {
            place.setId(Integer.parseInt(cursor.getString(cursor.getColumnIndex("place_id"))));
            place.setName(cursor.getString(cursor.getColumnIndex("name")));
            cursor.moveToNext();
        }
        cursor.close();
        db.close();
        return place;

    }

    public void dropPlacesTable() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DROP TABLE IF EXISTS places");
        db.close();
    }

    public void createPlacesTable() {
        SQLiteDatabase db = this.getWritableDatabase();
        // Must match the places schema in onCreate.
        db.execSQL("create table places (id INTEGER PRIMARY KEY AUTOINCREMENT , place_id TEXT, name TEXT ,parent TEXT ,count TEXT ,slug TEXT ,link TEXT,place_order TEXT )");
        db.close();
    }

    /**
     * Replaces the fields table in the same drop, recreate and insert order as saveCategories; no
     * method in this class reads the table back.
     */
    public void saveFields(List<CustomFieldDefinition> fields) {

        dropFieldsTable();
        createFieldsTable();
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            for (CustomFieldDefinition field : fields) {
                values.put("field_id", field.getFieldId());
                values.put("name", field.getName());
                values.put("type", field.getType());
                values.put("options", field.getOptions());
                values.put("required", field.getRequired());
                values.put("searchable", field.getSearchable());
                values.put("category_id", field.getCategoryId());
                values.put("sort", field.getSort());

                long insertId = db.insert("fields", null, values);
                Log.i("field_in", "add field: " + insertId);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        db.close(); // Closing database connection

    }

    public void dropFieldsTable() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DROP TABLE IF EXISTS fields");
        db.close();
    }

    public void createFieldsTable() {
        SQLiteDatabase db = this.getWritableDatabase();
        // Must match the fields schema in onCreate.
        db.execSQL("create table fields (id INTEGER PRIMARY KEY AUTOINCREMENT , field_id TEXT, name TEXT ,type TEXT ,options TEXT ,required TEXT ,searchable TEXT,category_id TEXT,sort TEXT )");
        db.close();
    }

    /**
     * The id that an "all" entry of getSubCategories or getPlacesWithAll stands for, in decimal
     * form: a leading "1001" with digits after it is removed, so 10012 gives "2", while 21001 and
     * 1001 stay as they are.
     */
    public static String stripAllMarker(int id) {
        // The root entry id 1110000111 does not start with 1001 and comes back unchanged, as does
        // any id whose text lacks that prefix.
        return String.valueOf(id).replaceFirst("^1001(?=\\d)", "");
    }


}
