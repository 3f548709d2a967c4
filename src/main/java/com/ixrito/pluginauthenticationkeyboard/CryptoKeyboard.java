package com.ixrito.pluginauthenticationkeyboard;

import java.util.ArrayList;

/**
 * CryptoKeyboard contains parameters of the virtual keyboard.
 */
public class CryptoKeyboard {

    /**
     * the cryptogram associated with the keyboard.
     */
    private String crytogram;

    /**
     * List of the digits, which are integer value, in the right order to display them on the keyboard.
     */
    private ArrayList<Integer> grid;

    /**
     * the number of columns to use to display the keyboard.
     */
    private int nbCols;

    /**
     * the number of rows to use to display the keyboard.
     */
    private int nbRows;

    /**
     * Getter and setter keep the field's spelling "crytogram", so the serialized key is spelled
     * the same way.
     */
    public String getCrytogram() {
        return crytogram;
    }

    public void setCrytogram(String crytogram) {
        this.crytogram = crytogram;
    }

    /**
     * Digits in display order; the grid is presumably read across nbCols columns and nbRows rows.
     */
    public ArrayList<Integer> getGrid() {
        return grid;
    }

    public void setGrid(ArrayList<Integer> grid) {
        this.grid = grid;
    }

    public int getNbCols() {
        return nbCols;
    }

    public void setNbCols(int nbCols) {
        this.nbCols = nbCols;
    }

    public int getNbRows() {
        return nbRows;
    }

    public void setNbRows(int nbRows) {
        this.nbRows = nbRows;
    }
}
