package com.melnetor.collage;

/** A collage the camera shoots into: its number of cells. */
public interface Collage {
    int getCellCount();
}
