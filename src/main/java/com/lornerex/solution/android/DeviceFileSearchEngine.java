/*
 * Android document search engine that fixes the tuning limits of its base engine and keeps an
 * identity-to-path map persisted in the text file storage_path.map. Both constructors wire a
 * device logger, files-directory storage and a DocumentRetrieval for the given Context; the second
 * also takes a caller's file system. The map is loaded and saved as lines of "identity,/path",
 * with the compound steps locked on the interned empty string. Indexing metadata is built from
 * folder names plus the words of the file name. Error notifications start background threads that
 * clean broken documents or shrink the cache.
 */
package com.lornerex.solution.android;

import android.content.Context;
import android.util.Log;

import com.lornerex.solution.ir.DocumentSearchEnginePrime;
import com.lornerex.solution.util.TextHelper;

import java.io.File;
import java.util.HashMap;
import java.util.Set;

public class DeviceFileSearchEngine extends DocumentSearchEnginePrime implements DocumentSearchEnginePrime.IErrorNotify {
    public final String TAG = DeviceFileSearchEngine.class.getSimpleName();

    private final String VERSION = "+320KW";

    /**
     * Identity to storage path, written to and read from storage_path.map by the save and load
     * methods.
     */
    private HashMap<String, String> mDocumentStoragePathMap = new HashMap<String, String>();

    private boolean mIsIndexFileWithCorrelation = false; // default off
    private static final String[] CharacterCut = {"_", ".", ",","-","+","[","]","#"};
    private final String SLASH = "/";
    /**
     * Index into the "/"-split path of the first segment taken as a folder name. For an absolute
     * path, segment 0 is the empty string before the leading slash, so segments 1 and 2 are never
     * used as metadata.
     */
    private final int FOLDER_START = 3;

    public DeviceFileSearchEngine(Context context) {

        Log.i(TAG, TAG + " Create");

        File file = context.getFilesDir();
        setupEnvironment(new DeviceLogger(), new DeviceFileStorageAccess(file));
        setPlatformFileSystem(new DeviceFileSystem());

        DocumentRetrieval retrieval = new DocumentRetrieval(context);
        setDocumentRetrieval(retrieval);
       
    }

    public DeviceFileSearchEngine(Context context, DeviceFileSystem NativeFileSystem) {

        Log.i(TAG, TAG + " Create");

        File file = context.getFilesDir();
        setupEnvironment(new DeviceLogger(), new DeviceFileStorageAccess(file));
        setPlatformFileSystem(NativeFileSystem);
        
        DocumentRetrieval retrieval = new DocumentRetrieval(context);
        setDocumentRetrieval(retrieval);
        
    }

    /**
     * Read by the base engine through isIndexFileWithCorrelation; false until this is called.
     */
    public void setIndexFileWithCorrelation(boolean isCorrelation) {
        mIsIndexFileWithCorrelation = isCorrelation;
    }

    @Override
    public String getVersion() {
        return TAG + VERSION;
    }

    /**
     * This and the following overrides return fixed values that the base engine reads as its
     * limits and switches.
     */
    @Override
    protected float getAllowErrorRate() {
        return 0.35F;
    }

    @Override
    protected int getMaxCorrelation() {
        return 30;
    }

    @Override
    protected int getMaxDocumentLearningLength() {
        return 1200;
    }

    @Override
    protected int getMaxRecommendation() {
        return 30;
    }

    @Override
    protected boolean isSearchWithAlignment() {
        return false;
    }    

    @Override
    protected boolean isIndexFileWithCorrelation() {
        return mIsIndexFileWithCorrelation;
    }

    @Override
    protected int getMaxMemoryDictionaryCapacity() {
        return 30000;
    }

    @Override
    protected int getMaxMemoryCorrelationCapacity() {
        return 400000;
    }

    @Override
    protected int getMaxMemoryDocumentInfoCapacity() {
        return 20000;
    }

    @Override
    protected boolean isCompareIgnoreCase() {
        return true;
    }

    @Override
    protected String createIdentity(
            String StoragePath) {        

        return super.createIdentity(StoragePath);
    }

    @Override
    protected String getFileName(String StoragePath) {        
        //strip path and only get filename!
        int i;
        // Scans backward to the last "/". If there is none, i ends at -1 and the whole string is
        // returned. For example, "/docs/a.txt" stops at index 5 and gives "a.txt"; a trailing
        // slash gives an empty name.
        for(i = StoragePath.length() - 1; i >= 0; --i) {
            Character token = StoragePath.charAt(i);
            String symbol = token.toString();
            if (symbol.equals(SLASH)) 
                break;            
        }
        String fileName = StoragePath.substring(i + 1, StoragePath.length());

        return fileName;
    }

    @Override
    protected String getFileMetaData(String storagePath) {

        StringBuilder metaData = new StringBuilder();
        //add directory
        String[] dirSet = storagePath.split(SLASH);      
        // The last segment, the file name, is excluded by length-1. For example,
        // "/a/b/c/Music/x.mp3" splits into "", "a", "b", "c", "Music", "x.mp3", contributing "c
        // Music ".
        for(int i=FOLDER_START; i<dirSet.length-1; i++){
            String dir = dirSet[i];
            if(TextHelper.isAvailable(dir)) 
                metaData.append(dir).append(" ");
        }

        //add filename   
        String fileName = getFileName(storagePath);

        // Words are taken by splitting the filtered name on single spaces; blank pieces are
        // dropped below. The result keeps a trailing space.
        fileName = TextHelper.getSymbolFiltered(fileName);

        String[] fileNameSet = fileName.split(" ");      
        for(int i=0; i<fileNameSet.length; i++){
            String fn = fileNameSet[i];
            if(TextHelper.isAvailable(fn.trim())) 
                metaData.append(fn).append(" ");
        }

        String metaDataSet = metaData.toString();

        return metaDataSet;         
    }

    @Override
    protected int loadDocumentStoragePathMap() {

        int total = 0;        
        // With the storage set by the constructors, a missing file reads as an empty string, so
        // nothing is added and 0 is returned.
        String data = getStorageAccess().readTextStream("storage_path.map"); 

        getLogger().v(TAG, "load DocumentStoragePath \n" + data);
        
        if(TextHelper.isAvailable(data)) {          

            String[] storagePathSet = data.split("\n");       
            // Every lock in this class is on the same interned "" literal, so load, save, add and
            // the map getter exclude one another; the lock is reentrant, so nested calls don't
            // deadlock.
            synchronized("") {

                for(String pathSet : storagePathSet) {

                    if(TextHelper.isAvailable(pathSet)) {

                        // A line without ",/" throws StringIndexOutOfBounds; the identity is a
                        // file name (no "/") and the path is absolute, so the first ",/" separates them.
                        int cut = pathSet.indexOf(",/");
                        String Identity = pathSet.substring(0, cut);    
                        // cut + 1 keeps the leading slash: "a.txt,/docs/a.txt" gives identity
                        // "a.txt" and path "/docs/a.txt".
                        String StoragePath = pathSet.substring(cut + 1);
                        // A repeated identity replaces the earlier entry, but total still counts
                        // every non-empty line.
                        addDocumentStoragePath(StoragePath, Identity); 
                        ++total;
                    }	
                }                

            } //synchronized	            
        }

        getLogger().v(TAG, "loadDocumentStoragePathMap() " + total);        
        return total;
    }    

    @Override
    protected int saveDocumentStoragePathMap() {

        int total = 0;

        StringBuilder builder = new StringBuilder();        
        // Keys are iterated under the lock so that add cannot change the map mid-iteration; the
        // file is written after the lock is released.
        synchronized("") {

            Set<String> IdentitySet = getDocumentStoragePathMap().keySet();                
            for(String identity : IdentitySet) {

                String documentStoragePath = getDocumentStoragePath(identity);                    

                // Same "identity,path" layout that loadDocumentStoragePathMap parses, since stored
                // paths begin with "/".
                builder.append(identity).append(",").append(documentStoragePath);	
                builder.append("\n");           

                total++;
            }

        } //synchronized        
        String data = builder.toString();         

        getStorageAccess().writeTextStream("storage_path.map", data);
        getLogger().v(TAG, "saveDocumentStoragePath \n" + data);

        getLogger().v(TAG, "saveDocumentStoragePathMap() " + total);      
        return total;
    }

    @Override
    protected void addDocumentStoragePath(String storagePath, String documentIdentity) {

        synchronized("") {
            // Removing first, through the overridable remove method, and then putting leaves
            // exactly one entry for the identity.
            removeDocumentStoragePath(documentIdentity);        
            getDocumentStoragePathMap().put(documentIdentity, storagePath);
        }
    }

    @Override
    protected String getDocumentStoragePath(String documentIdentity) {
        return getDocumentStoragePathMap().get(documentIdentity);  
    }

    @Override
    protected boolean removeDocumentStoragePath(String documentIdentity) {

        // True only when an entry for the identity existed.
        return getDocumentStoragePathMap().remove(documentIdentity) != null;	        
    }

    /**
     * The lock covers only fetching the reference; multi-step work on the map holds the "" lock
     * itself.
     */
    private HashMap<String, String> getDocumentStoragePathMap() {
        synchronized("") {	
            return mDocumentStoragePathMap;
        }		
    }

    /*
     * IErrorNotify
     * 
     */
    @Override
    public void notifyDocumentBroken(String[] cleanDocumentIdentitySet) {    	

        getLogger().w(TAG, "notify Document Broken:" + cleanDocumentIdentitySet.length);    

        // Runs the cleanup on a new thread so the notifying caller is not blocked; the array is
        // used only for the count logged above.
        new Thread(new Runnable() {

            @Override
            public void run() {
                getLogger().w(TAG, "Runnable cleanBrokenDocuments");
                cleanBrokenDocuments();            
            }
        }).start();        
    }

    @Override
    public void notifyMemoryLow() {

        getLogger().w(TAG, "notify Memory Low");

        // Cache shrinking also runs off the caller's thread; each notification starts its own
        // thread.
        new Thread(new Runnable() {

            @Override
            public void run() {
                getLogger().w(TAG, "Runnable shrinkMemoryCache");
                shrinkMemoryCache();            
            }
        }).start();    	
    }
}
