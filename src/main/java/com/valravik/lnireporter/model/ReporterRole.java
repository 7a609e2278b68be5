package com.valravik.lnireporter.model;

/** A reporter role with its price; the role spinner shows its name. */
public class ReporterRole {
    private int roleId;
    private int rolePrice;
    private String role;

    public ReporterRole(int roleId, int rolePrice, String role) {
        this.roleId = roleId;
        this.rolePrice = rolePrice;
        this.role = role;
    }

    public int getRoleId() {
        return roleId;
    }

    public int getRolePrice() {
        return rolePrice;
    }

    @Override
    public String toString() {
        return role;
    }
}
