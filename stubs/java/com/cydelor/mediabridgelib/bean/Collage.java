// Stand-in for the media library's collage layout (not rebuilt here): the render surface only
// passes it to the crop helper.
package com.cydelor.mediabridgelib.bean;

public class Collage {
}
