/*
 * Holds a postal address whose string fields start empty, so reads give "" until something else is
 * stored. The first name is kept in name and is also reached through getFirstName and
 * setFirstName. lastName and addressID have no setters and are written directly.
 */
package app.product.model;

public class Address {
    public String addressID = "", name = "", lastName = "", company = "", address1 = "", address2 = "", city = "",
            state = "", country = "", zipcode = "", phone = "";

    /** The first name is kept as name. */
    public String getFirstName() { return name; }
    public void setFirstName(String firstName) { this.name = firstName; }
    public void setAddress1(String address1) { this.address1 = address1; }
    public void setAddress2(String address2) { this.address2 = address2; }
    public void setCity(String city) { this.city = city; }
    public void setCountry(String country) { this.country = country; }
    public void setState(String state) { this.state = state; }
    public void setZipcode(String zipcode) { this.zipcode = zipcode; }
    public void setCompany(String company) { this.company = company; }
    public void setPhone(String phone) { this.phone = phone; }
    public String getPhone() { return phone; }
}
