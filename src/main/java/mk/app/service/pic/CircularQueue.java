/*
 * Fixed-size ring of objects guarded by syncLock, where add overwrites whatever sits in the next
 * slot and poll scans backward from the last polled slot. Empty slots are null, so a queued null
 * cannot be told apart from an empty slot.
 */
package mk.app.service.pic;

import android.util.Log;

public class CircularQueue {

	private String TAG = CircularQueue.class.getSimpleName();	
	private final int DEFAULT_QUEUE_LEN = 12;
	private final Object syncLock = new Object();
	private int mAddNewPointer = 0, mProcessedPointer = 0;
	private int mQueueLength;
	private Object[] mRequestQueue;
	public CircularQueue(){

		mRequestQueue = new Object[DEFAULT_QUEUE_LEN];
		mQueueLength = mRequestQueue.length;
	}
	/**
	 * queueSize must be positive, because add takes the index modulo it.
	 */
	public CircularQueue(int queueSize){

		mRequestQueue = new Object[queueSize];
		mQueueLength = mRequestQueue.length;
	}
	public void clear(){

		synchronized(syncLock){
			for(int i=0;i<mRequestQueue.length; i++){

				mRequestQueue[i] = null;	
			}
			mAddNewPointer = 0;
			mProcessedPointer = 0;
		}
	}
	public Object add(Object obj){
		Log.d(TAG,"add");	
		synchronized(syncLock){
			// The pointer advances before the write, so after clear the first item lands in slot 1
			// and slot 0 fills last; a non-null return is an earlier item that was overwritten.
			mAddNewPointer = (mAddNewPointer + 1) % mQueueLength;	
		
			Object oldRequest = mRequestQueue[mAddNewPointer];
			mRequestQueue[mAddNewPointer] = obj;

			return oldRequest;
		}
	}
	public Object poll(){
		Log.d(TAG,"poll");
		Object request = null;	
		synchronized(syncLock){

			// Walks backward, wrapping from 0 to the last slot, with each slot checked at most
			// once. With 12 slots, after clear you add A (slot 1) then B (slot 2). The first poll
			// checks slots 11 down to 2 and returns B, and the next poll returns A.
			int nextProcessPnt = mProcessedPointer;
			for(int i=0; i < mQueueLength; i++){		

				if(--nextProcessPnt < 0) nextProcessPnt = mQueueLength -1;

				request = mRequestQueue[nextProcessPnt];
		
				if(request!=null){

					mRequestQueue[nextProcessPnt] = null;
					mProcessedPointer = nextProcessPnt;
		
					break;
				}
			}
		}
		return request;
	}
	/**
	 * Returns the capacity, not the number of stored items.
	 */
	public int size(){

		synchronized(syncLock){

			return mRequestQueue.length;
		}
	}
	public Object peek(int position){	
		// Only positions 1 to capacity minus 1 are read; 0 and anything out of range give null.
		if(position > 0 && position < size()){

			synchronized(syncLock){
			
				return mRequestQueue[position];
			}
		}
		return null;
	}
	public boolean isEmpty(){
		
		boolean isEmpty = true;
		synchronized(syncLock){
			
			for(int i=0;i<mQueueLength;i++){	
				if(mRequestQueue[i]!=null) { 
				
					isEmpty = false;
					break;
				}
			}
		}
		return isEmpty;
	}
	public void dumpQueue(){
	
		String occupied = "";
		for(int i=0; i<mRequestQueue.length; i++){
		
			 occupied += mRequestQueue[i] == null? "0" : "1";
		}
		Log.v(TAG,"NextNew:"+mAddNewPointer+", NextProcess"+mProcessedPointer+", dump:"+occupied);
	}

}
