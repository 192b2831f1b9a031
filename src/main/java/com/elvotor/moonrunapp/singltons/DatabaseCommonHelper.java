/*
 * Singleton that forwards user lookups and name updates to the database layer. Each call builds a
 * new DatabaseHelper from the given context instead of keeping one.
 */
package com.elvotor.moonrunapp.singltons;

import android.content.Context;

import com.elvotor.moonrunapp.database.DatabaseHelper;
import com.elvotor.moonrunapp.model.UserDataModel;

public class DatabaseCommonHelper {
    private static final DatabaseCommonHelper ourInstance = new DatabaseCommonHelper();
    public DatabaseHelper databaseHelper;
    public static DatabaseCommonHelper getInstance() {
        return ourInstance;
    }

    private DatabaseCommonHelper() {
    }

    public UserDataModel finduser( Context context , int id){
       return new DatabaseHelper(context).findUser(id);
    }
    /**
     * Only the user name is written back.
     */
    public void updateUserName( Context context , UserDataModel userDataModel){
        new DatabaseHelper(context).updateUserName(userDataModel);
    }


}
