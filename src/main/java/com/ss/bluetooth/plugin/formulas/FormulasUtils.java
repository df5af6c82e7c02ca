/*
 * The single enum constant instance holds two public formula references, which stay null until
 * some caller assigns them.
 */
package com.ss.bluetooth.plugin.formulas;

public enum FormulasUtils {
    instance;
    public IFourFormulas fourFormulas;
    public IEightFormulas eightFormulas;

    public IEightFormulas getEightFormulas() {
        return this.eightFormulas;
    }

    public IFourFormulas getFourFormulas() {
        return this.fourFormulas;
    }
}
