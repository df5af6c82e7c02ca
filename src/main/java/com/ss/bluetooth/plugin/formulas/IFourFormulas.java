package com.ss.bluetooth.plugin.formulas;

/** 四电极体脂公式插件（FormulasUtils 持有） */
public interface IFourFormulas {
}
