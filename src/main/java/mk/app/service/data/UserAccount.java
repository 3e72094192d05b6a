/*
 * Holds one user's account details and, in TableColumn, the column names used to store them in a
 * table.
 */
package mk.app.service.data;

import android.provider.BaseColumns;

import mk.app.service.geography.LocationService;
import mk.app.service.util.SysUtil;

public class UserAccount {
	
	protected String userEmail;
	protected String password;
	protected String phone;
	protected String city;
	protected String country;
	protected String address;
	protected String displayName;
	protected long modifiedTime;
	protected long creationTime;
	protected int userStatus;
	
    /**
     * Fills defaults: the phone field holds the current time in milliseconds as text, the name is
     * "newuser", country and address come from SysUtil and LocationService, the city is the
     * literal "city", both timestamps are now and the status is 0.
     */
    public UserAccount (String mail, String pwd) {
    	this (mail, pwd, 
    			""+System.currentTimeMillis(), 
    			"newuser", 
    			SysUtil.getCountry(), 
    			"city", 
    			LocationService.getCurrentAddress(),
    			System.currentTimeMillis(),
    			System.currentTimeMillis(),
    			0
    			);
    }
    
    /**
     * Arguments come in this order: email, password, phone, name, country, city, address, times,
     * status; name is stored in displayName.
     */
    public UserAccount ( String userEmail,
    						String password,
    						String phone,
    						String name,
    						String country,
    						String city,
    						String address,
    						long modifiedTime,
    						long creationTime,
    						int userStatus
    						)
	{
		this.userEmail = userEmail;
		this.password = password;
		this.phone = phone;
		this.displayName = name;
		this.country = country;
		this.city = city;
		this.address = address;
		this.modifiedTime = modifiedTime;
		this.creationTime = creationTime;
		this.userStatus = userStatus;
	}

	public String getUserEmail() {
		return userEmail;
	}

	public String getPassword() {
		return password;
	}

	public String getPhone() {
		return phone;
	}

	public String getCountry() {
		return country;
	}

	public String getCity() {
		return city;
	}

	public String getAddress() {
		return address;
	}

	public String getName() {
		return displayName;
	}	
	
	/**
	 * The password column is "pwd", and the two timestamps are "mtime" and "ctime".
	 */
	public static final class TableColumn implements BaseColumns
	{
	    
	    public static final String _ID = "_id";
	    
	    public static final String NAME = "name";

	    public static final String EMAIL = "email";

	    public static final String PASSWORD = "pwd";

	    public static final String PHONE = "phone";

	    public static final String COUNTRY = "country";
	    
	    public static final String CITY = "city";
	    
	    public static final String ADDRESS = "address";
	    
	    public static final String MODIFIED_TIME = "mtime";
	    
	    public static final String CREATION_TIME = "ctime";
	    
	    public static final String STATUS = "status";
	}
		
}
