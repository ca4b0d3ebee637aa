package iq.alkafeel.smartschools.model;

/**
 * A signed-in account, one row of the persons table. type 1 is a student, any other type is staff.
 */
public class Person {

    /**
     * id has no setter, so a Person keeps the id it was built with.
     */
    private int id;
    private String name;
    private long birthDate;
    private String address;
    private String phone;
    private String code;
    private int type;
    private int gender;
    private int congratulatedYear;
    /**
     * Not a constructor argument: it stays null until setImageUrl is called.
     */
    private String imageUrl;

    /**
     * birthDate is in seconds since the epoch; congratulatedYear is the last year the birthday
     * greeting was shown, 0 for never.
     */
    public Person(int id, String name, long birthDate, String address, String phone, String code, int type, int gender, int congratulatedYear) {
        this.id = id;
        this.name = name;
        this.birthDate = birthDate;
        this.address = address;
        this.phone = phone;
        this.code = code;
        this.type = type;
        this.gender = gender;
        this.congratulatedYear = congratulatedYear;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getBirthDate() {
        return birthDate;
    }

    /**
     * Takes seconds since the epoch, like the constructor; a value in milliseconds would be a
     * thousand times too large.
     */
    public void setBirthDate(long birthDate) {
        this.birthDate = birthDate;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    /**
     * There is no setter, so the greeting year stays as it was when the Person was constructed.
     */
    public int getCongratulatedYear() {
        return congratulatedYear;
    }

    /**
     * Image of the person's latest year record; set only when it was loaded with the person.
     */
    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
