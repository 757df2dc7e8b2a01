// Stand-in for the face tracker's precision setting (not rebuilt here).
package com.cydelor.mediabridgelib.detect;

public enum PrecisionType {
}
