/*
 * Plain holder for one CalCostDB row: device UUID and cost text.
 */
package spm285.apower.smardodetail.calcost;

public class CalcostFld {
    public String UUID;
    public String Yuan1;
}
