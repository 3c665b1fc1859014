/*
 * Carries one product's details as text: name, MRP, a second price, code, grammage, barcode,
 * division, department and a place id. Each getter returns its field and each setter replaces it;
 * nothing is parsed or checked, so prices stay strings.
 */
package com.melletix.melletix.pojo;

public class Product {
    /**
     * Fields carry no access modifier, so classes in this package can read and write them
     * directly, bypassing the setters.
     */
    String ProductName;
    String ProductMRP;
    String ProductBBPrice;
    String ProductCode;
    String ProductGrammage;
    String ProductBarcode;
    String ProductDivision;
    String ProductDepartment;
    String placeid;

    public String getProductName() {
        return ProductName;
    }

    public void setProductName(String productName) {
        ProductName = productName;
    }

    public String getProductMRP() {
        return ProductMRP;
    }

    public void setProductMRP(String productMRP) {
        ProductMRP = productMRP;
    }

    public String getProductBBPrice() {
        return ProductBBPrice;
    }

    public void setProductBBPrice(String productBBPrice) {
        ProductBBPrice = productBBPrice;
    }

    public String getProductCode() {
        return ProductCode;
    }

    public void setProductCode(String productCode) {
        ProductCode = productCode;
    }

    public String getProductGrammage() {
        return ProductGrammage;
    }

    public void setProductGrammage(String productGrammage) {
        ProductGrammage = productGrammage;
    }

    public String getProductBarcode() {
        return ProductBarcode;
    }

    public void setProductBarcode(String productBarcode) {
        ProductBarcode = productBarcode;
    }

    public String getProductDivision() {
        return ProductDivision;
    }

    public void setProductDivision(String productDivision) {
        ProductDivision = productDivision;
    }

    public String getProductDepartment() {
        return ProductDepartment;
    }

    public void setProductDepartment(String productDepartment) {
        ProductDepartment = productDepartment;
    }

    public String getPlaceid() {
        return placeid;
    }

    /**
     * Unlike the other fields, placeid is lower-case and matches its parameter name, so this
     * setter needs this. to reach the field.
     */
    public void setPlaceid(String placeid) {
        this.placeid = placeid;
    }

}
