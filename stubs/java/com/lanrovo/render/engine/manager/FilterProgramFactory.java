// Stand-in for the render engine's filter program factory (the GPU is not here).
package com.lanrovo.render.engine.manager;

import com.cydelor.mediabridgelib.bean.Filter;
import com.lanrovo.render.engine.program.FilterProgram;

public class FilterProgramFactory {

    public static FilterProgram createFilterProgram(Filter filter) {
        return new FilterProgram(filter);
    }
}
