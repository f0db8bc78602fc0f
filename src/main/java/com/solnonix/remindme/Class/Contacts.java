/*
 * Holds one contact's number and name as plain strings, with a getter and a setter for each and no
 * checks on the values.
 */
package com.solnonix.remindme.Class;

public class Contacts {

    private String ContactNo;
    private String ContactName;

    public String getContactNo() {
        return ContactNo;
    }

    public void setContactNo(String contactNo) {
        ContactNo = contactNo;
    }

    public String getContactName() {
        return ContactName;
    }

    public void setContactName(String contactName) {
        ContactName = contactName;
    }
}
