/*
 * Serializable period and rate pair, with the rate kept as a BigDecimal.
 */
package icl.com.yrqz.entity;

import java.io.Serializable;
import java.math.BigDecimal;

public class PerRateInfo implements Serializable {
    private String period;   // 期限
    private BigDecimal rate; // 利率
}
