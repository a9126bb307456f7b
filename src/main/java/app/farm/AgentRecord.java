/*
 * Holds one agent's profile as a Room row whose primary key is set by the caller rather than
 * generated, so the id must be assigned before AgentDao.insert. Every other column is nullable
 * text, read and written only through the plain getters and setters below.
 */
package app.farm;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * The logged-in field agent, keyed by the user id.
 */
@Entity
public class AgentRecord {

    @PrimaryKey
    private int id;
    private String username;
    private String firstName;
    private String lastName;
    private String sex;
    /**
     * Kept as free text with no date format checked here, so any comparison or age calculation
     * needs parsing first.
     */
    private String dateOfBirth;
    private String msisdn;
    private String nin;
    /**
     * One string for the whole position; nothing here splits or validates it.
     */
    private String gpsCoordinates;
    /**
     * Stored as text rather than as image bytes.
     */
    private String profilePhoto;
    /**
     * The four place columns are plain text, and the schema sets no foreign key to the District2,
     * County2, SubCounty2 or Village tables.
     */
    private String district;
    private String county;
    private String subCounty;
    private String parish;
    private String supervisor;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getDateOfBirth() {
        return dateOfBirth;
    }

    public void setDateOfBirth(String dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    public String getMsisdn() {
        return msisdn;
    }

    public void setMsisdn(String msisdn) {
        this.msisdn = msisdn;
    }

    public String getNin() {
        return nin;
    }

    public void setNin(String nin) {
        this.nin = nin;
    }

    public String getGpsCoordinates() {
        return gpsCoordinates;
    }

    public void setGpsCoordinates(String gpsCoordinates) {
        this.gpsCoordinates = gpsCoordinates;
    }

    public String getProfilePhoto() {
        return profilePhoto;
    }

    public void setProfilePhoto(String profilePhoto) {
        this.profilePhoto = profilePhoto;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getCounty() {
        return county;
    }

    public void setCounty(String county) {
        this.county = county;
    }

    public String getSubCounty() {
        return subCounty;
    }

    public void setSubCounty(String subCounty) {
        this.subCounty = subCounty;
    }

    public String getParish() {
        return parish;
    }

    public void setParish(String parish) {
        this.parish = parish;
    }

    public String getSupervisor() {
        return supervisor;
    }

    public void setSupervisor(String supervisor) {
        this.supervisor = supervisor;
    }
}
