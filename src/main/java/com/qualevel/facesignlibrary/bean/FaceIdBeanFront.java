/*
 * Holder for the front side of an ID card recognition result: timing and request id, race, name,
 * gender, card number, address, side and a nested birthday. Every value is a string, including the
 * parts of the birth date, so no date is parsed or checked here. Getters and setters store and
 * return values unchanged. toString quotes the string fields and embeds the birthday through
 * BirthBean's own toString, printing null when it is unset.
 */
package com.qualevel.facesignlibrary.bean;

public class FaceIdBeanFront {
    private String time_used;
    private String request_id;
    private String race;
    private String name;
    private String gender;
    /**
     * Kept as a string, so the card number is never reformatted and no digits are lost.
     */
    private String id_card_number;
    private String address;
    private String side;
    /**
     * A nested object rather than a string, so a reader must check it for null before reading the
     * year, month or day.
     */
    private BirthBean birthday;

    public String getAddress() {
        return address;
    }

    public BirthBean getBirthday() {
        return birthday;
    }

    public String getGender() {
        return gender;
    }

    public String getId_card_number() {
        return id_card_number;
    }

    public String getName() {
        return name;
    }

    public String getRace() {
        return race;
    }

    public String getRequest_id() {
        return request_id;
    }

    public String getSide() {
        return side;
    }

    public String getTime_used() {
        return time_used;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setBirthday(BirthBean birthday) {
        this.birthday = birthday;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setId_card_number(String id_card_number) {
        this.id_card_number = id_card_number;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRace(String race) {
        this.race = race;
    }

    public void setRequest_id(String request_id) {
        this.request_id = request_id;
    }

    public void setSide(String side) {
        this.side = side;
    }

    public void setTime_used(String time_used) {
        this.time_used = time_used;
    }

    @Override
    public String toString() {
        return "FaceIdBeanFront{" +
                "time_used='" + time_used + '\'' +
                ", request_id='" + request_id + '\'' +
                ", race='" + race + '\'' +
                ", name='" + name + '\'' +
                ", gender='" + gender + '\'' +
                ", id_card_number='" + id_card_number + '\'' +
                ", address='" + address + '\'' +
                ", side='" + side + '\'' +
                ", birthday=" + birthday +
                '}';
    }

    /**
     * Static nested class, so it can be created without a FaceIdBeanFront instance. The three date
     * parts stay as separate strings, for example year "1990", month "01" and day "02", and no
     * range is checked.
     */
    public static class BirthBean {

        private String year;
        private String month;
        private String day;

        public String getDay() {
            return day;
        }

        public String getMonth() {
            return month;
        }

        public String getYear() {
            return year;
        }

        public void setDay(String day) {
            this.day = day;
        }

        public void setMonth(String month) {
            this.month = month;
        }

        public void setYear(String year) {
            this.year = year;
        }

        @Override
        public String toString() {
            return "BirthBean{" +
                    "year='" + year + '\'' +
                    ", month='" + month + '\'' +
                    ", day='" + day + '\'' +
                    '}';
        }
    }
}
