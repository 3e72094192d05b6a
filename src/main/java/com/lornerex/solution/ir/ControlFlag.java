/*
 * Holds engine status for callers on several threads: a lookup counter, readiness, start,
 * indexing, lazy-worker and learning flags, and a busy level. Each accessor locks on the TAG
 * string, so no read sees a half-done update from another accessor. Busy is a counter, so every
 * setBusy(true) needs its own setBusy(false) before isBusy returns false.
 */
package com.lornerex.solution.ir;

import com.lornerex.solution.SolutionBasic;

public class ControlFlag extends SolutionBasic {
    private final String TAG = ControlFlag.class.getSimpleName();
    private int mLookUpCounts = 0;
    private boolean mEngineReady = false;
    private boolean mInStartProgress = false;
    private int mBusyWork= 0;
    private boolean mIsIndexingFile = false;
    private boolean mIsLearningCorrelation = false;

    private boolean mIsLazyWorker = false;
    /**
     * Learning starts enabled and stays so until setToLearnKnowledge(false) or setOFF.
     */
    private boolean mToLearnKnowledge = true;

    @Override
    public String getVersion() {
        return TAG;
    }

    /**
     * Drops only one busy level, so after two setBusy(true) calls the engine still reads busy; the
     * lookup count, start and lazy-worker flags are left as they are.
     */
    public void setOFF(){
        setEngineReady(false);
        setBusy(false);
        setIndexFiles(false);
        setToLearnKnowledge(false);
    }

    public void countLookup() {
        synchronized (TAG) {
            mLookUpCounts += 1;
        }
    }

    public int getLookUp(){
        synchronized (TAG) {
            return mLookUpCounts;
        }
    }

    public void resetLookUp(){
        synchronized (TAG) {
            mLookUpCounts = 0;
        }
    }

    public void setEngineReady(boolean isReady){
        synchronized (TAG) {
            this.mEngineReady = isReady;
        }
    }

    public boolean isEngineReady(){
        synchronized (TAG) {
            return mEngineReady;
        }
    }

    public void setStarting(boolean isStarting){
        synchronized (TAG) {
            this.mInStartProgress = isStarting;
        }
    }

    public boolean isStarting(){
        synchronized (TAG) {
            return mInStartProgress;
        }
    }

    public void setBusy(boolean isBusy){
        synchronized (TAG) {
            if (isBusy) {
                this.mBusyWork++;
            } else {
                // Never goes below zero: from 1, two false calls give 0 then 0, and the next true
                // call gives 1.
                this.mBusyWork -= this.mBusyWork > 0 ? 1 : 0;
            }
            getLogger().d(TAG, "set BusyWork:" + this.mBusyWork);
        }
    }

    public boolean isBusy(){
        synchronized (TAG) {
            getLogger().d(TAG, "get BusyWork:" + this.mBusyWork);
            return mBusyWork > 0;
        }
    }

    public void setIndexFiles(boolean busy){
        synchronized (TAG) {
            this.mIsIndexingFile = busy;
        }

        // The warning is logged after the lock is released.
        getLogger().w(TAG, "setIndexFiles " + busy);
    }

    // get the control flag
    public boolean isIndexingFiles(){
        synchronized (TAG) {
            return mIsIndexingFile;
        }
    }

    public void setLazyWorker(boolean busy){
        synchronized (TAG) {
            this.mIsLazyWorker = busy;
        }
    }

    public boolean isIsLazyWorker(){
        synchronized (TAG) {
            return mIsLazyWorker;
        }
    }

    public boolean isToLearnKnowledge(){
        synchronized (TAG) {
            return mToLearnKnowledge;
        }
    }

    public void setToLearnKnowledge(boolean mToLearnKnowledge){
        synchronized (TAG) {
            this.mToLearnKnowledge = mToLearnKnowledge;
        }
    }
}
