/*
 * Plain data holder for one order row: an int id plus date, member id, member name, order number,
 * amount and status, all kept as text. Each field is read and written only through its getter and
 * setter, with no checks or conversion.
 */
package com.valtavik.kyazanga.models;

/**
 * One input order as the order list shows it.
 */
public class Order {

    private int id;
    /**
     * Kept as whatever text it was set with; nothing here parses or formats it.
     */
    private String orderDate;
    private String memberId;
    private String memberName;
    private String orderNumber;
    /**
     * Stored as text as given, not parsed into a number.
     */
    private String amount;
    private String status;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getOrderDate() {
        return orderDate;
    }

    public void setOrderDate(String orderDate) {
        this.orderDate = orderDate;
    }

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public String getMemberName() {
        return memberName;
    }

    public void setMemberName(String memberName) {
        this.memberName = memberName;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
