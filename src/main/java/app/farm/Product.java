/*
 * Room row for one member, with a generated local key alongside the server-side ids held in its
 * named columns. ProductDao reads it by id, categoryId, tags, extra or status and re-inserts it
 * with replace, so the whole row is rewritten each time. Strings stay nullable text, and the
 * Boolean columns keep null apart from false. active and id are primitives, with defaults of false
 * and 0.
 */
package app.farm;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * The member (farmer) record, in columns named for products: id is local; categoryId is the member's server id,
 * tags the member code, extra the rId of the member's card, status the cooperative id (MemberList's sync and
 * XMemberProfile's form write the other columns).
 */
@Entity
public class Product {

    /**
     * Generated key: a row read back from the table carries its stored id, and insert then
     * replaces that row in place.
     */
    @PrimaryKey(autoGenerate = true)
    private int id;
    /**
     * Boxed, so a member not yet known to the server can hold null. findByCategoryId never matches
     * such a row, since = NULL is never true.
     */
    private Integer categoryId;
    /**
     * Matched by ProductDao.findByMemberId. The schema does not keep it unique, and a duplicate
     * makes that query return whichever matching row SQLite reads first.
     */
    private String tags;
    /**
     * notes and note are two separate columns, so writing one leaves the other unchanged.
     */
    private String notes;
    private String origin;
    private String title;
    private String region;
    /**
     * weight, quantity, price and stock are stored as text, and nothing here checks that they are
     * numeric.
     */
    private String weight;
    private String code;
    private String model;
    private String barcode;
    private String sku;
    private String unit;
    /**
     * Holds text; the image bytes themselves live in the image column.
     */
    private String imageUrl;
    /**
     * Compared as text by ProductDao.getByCooperative, so a value must match exactly, case
     * included.
     */
    private String status;
    /**
     * GROUP is an SQL keyword, so any hand-written query naming this column must quote it.
     */
    private String group;
    private String color;
    private String supplierName;
    private String quantity;
    private String price;
    private String brand;
    private String tagline;
    private String description;
    /**
     * Matched by ProductDao.findByRId; when several rows hold the same value, only one comes back.
     */
    private String extra;
    private String summary;
    private String reference;
    private String manufacturer;
    private String note;
    private String subtitle;
    private String label;
    /**
     * Text, with no date format enforced.
     */
    private String updatedDate;
    private String name;
    private String stock;
    private String categoryName;
    /**
     * Room stores each Boolean as 0 or 1 and keeps null as null, so these getters may return null.
     * Unboxing a null into a boolean throws NullPointerException.
     */
    private Boolean taxable;
    private Boolean enabled;
    private Boolean deleted;
    private Boolean inStock;
    private Boolean featured;
    private Boolean visible;
    private Boolean hidden;
    private Boolean archived;
    /**
     * Primitive, so it is never null and defaults to false for a new record.
     */
    private boolean active;
    /**
     * Stored as a BLOB. The getter and setter share the array itself, so changing it after
     * setImage also changes this record.
     */
    private byte[] image;

    public int getId() {
        return id;
    }

    /**
     * Setting 0 before ProductDao.insert makes Room generate a new key, while any other value
     * replaces the row that has that key.
     */
    public void setId(int id) {
        this.id = id;
    }

    public Integer getCategoryId() {
        return categoryId;
    }

    /**
     * Passing null clears the server id, and the row then no longer answers findByCategoryId.
     */
    public void setCategoryId(Integer categoryId) {
        this.categoryId = categoryId;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getOrigin() {
        return origin;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getSupplierName() {
        return supplierName;
    }

    public void setSupplierName(String supplierName) {
        this.supplierName = supplierName;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getTagline() {
        return tagline;
    }

    public void setTagline(String tagline) {
        this.tagline = tagline;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getReference() {
        return reference;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getUpdatedDate() {
        return updatedDate;
    }

    public void setUpdatedDate(String updatedDate) {
        this.updatedDate = updatedDate;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStock() {
        return stock;
    }

    public void setStock(String stock) {
        this.stock = stock;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public Boolean getTaxable() {
        return taxable;
    }

    public void setTaxable(Boolean taxable) {
        this.taxable = taxable;
    }

    public Boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    public Boolean getDeleted() {
        return deleted;
    }

    public void setDeleted(Boolean deleted) {
        this.deleted = deleted;
    }

    public Boolean getInStock() {
        return inStock;
    }

    public void setInStock(Boolean inStock) {
        this.inStock = inStock;
    }

    public Boolean getFeatured() {
        return featured;
    }

    public void setFeatured(Boolean featured) {
        this.featured = featured;
    }

    public Boolean getVisible() {
        return visible;
    }

    public void setVisible(Boolean visible) {
        this.visible = visible;
    }

    public Boolean getHidden() {
        return hidden;
    }

    public void setHidden(Boolean hidden) {
        this.hidden = hidden;
    }

    public Boolean getArchived() {
        return archived;
    }

    public void setArchived(Boolean archived) {
        this.archived = archived;
    }

    public boolean getActive() {
        return active;
    }

    /**
     * Takes a primitive, so null cannot be stored here, unlike the Boolean flags.
     */
    public void setActive(boolean active) {
        this.active = active;
    }

    public byte[] getImage() {
        return image;
    }

    public void setImage(byte[] image) {
        this.image = image;
    }
}
