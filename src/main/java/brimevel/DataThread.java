/*
 * Background thread that builds the database manager once and then sets a volatile flag pollers
 * can read.
 */
package brimevel;

import brimevel.com.DBM;

public class DataThread extends Thread{
    private volatile boolean done = false;

    public boolean isdone() {
        return done;
    }
    
    @Override
    public void run() {
        DBM.getDataBaseManager();
        
        done = true;
    }
}
