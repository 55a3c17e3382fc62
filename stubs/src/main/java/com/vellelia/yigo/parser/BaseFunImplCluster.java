// Stand-in for the Yigo script engine's function group (outside product): rows of
// { name, function }.
package com.vellelia.yigo.parser;

public abstract class BaseFunImplCluster {

    public abstract Object[][] getImplTable();
}
