/*
 * Read-only holder of a key's modulus and exponent, both kept as strings.
 */
package icl.com.yrqz.entity;

import java.io.Serializable;

public class HttpKeyInfo implements Serializable {
    private String modulus;
    private String exponent;

    public String getModulus() {
        return modulus;
    }

    public String getExponent() {
        return exponent;
    }
}
