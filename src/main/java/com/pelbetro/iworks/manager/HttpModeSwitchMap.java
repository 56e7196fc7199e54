/*
 * Builds five identical lookup tables that turn each BaseHttpManager.Mode constant into a fixed
 * case number: LOCAL becomes 1, TEST becomes 2 and OFFICIAL becomes 3. Each table is sized by
 * Mode.values().length and indexed by the constant's ordinal(). A switch that uses these numbers
 * therefore stays correct if the enum's declaration order changes. All five tables are filled
 * once, in the static initializer, before any other class can read them.
 */
package com.pelbetro.iworks.manager;

import com.alnonor.frame.manager.BaseHttpManager;

public final class HttpModeSwitchMap {
    /**
     * Only this table is created where it is declared. The other four are blank finals, so the
     * static block must assign each of them exactly once. Any Mode constant other than the three
     * listed keeps the default 0, which is not one of the case numbers.
     */
    public static final int[] $SwitchMap$com$don$frame$manager$BaseHttpManager$Mode = new int[BaseHttpManager.Mode.values().length];
    public static final int[] $SwitchMap$com$don$frame$manager$BaseHttpManager$Mode$;
    public static final int[] $SwitchMap$com$don$frame$manager$BaseHttpManager$Mode$$;
    public static final int[] $SwitchMap$com$don$frame$manager$BaseHttpManager$Mode$$$;
    public static final int[] $SwitchMap$com$don$frame$manager$BaseHttpManager$Mode$$$$;

    static {
        $SwitchMap$com$don$frame$manager$BaseHttpManager$Mode[BaseHttpManager.Mode.LOCAL.ordinal()] = 1;
        // For example, if TEST were declared first, TEST.ordinal() would be 0, so index 0 of this
        // array would hold 2.
        $SwitchMap$com$don$frame$manager$BaseHttpManager$Mode[BaseHttpManager.Mode.TEST.ordinal()] = 2;
        $SwitchMap$com$don$frame$manager$BaseHttpManager$Mode[BaseHttpManager.Mode.OFFICIAL.ordinal()] = 3;
        $SwitchMap$com$don$frame$manager$BaseHttpManager$Mode$ = new int[BaseHttpManager.Mode.values().length];
        $SwitchMap$com$don$frame$manager$BaseHttpManager$Mode$[BaseHttpManager.Mode.LOCAL.ordinal()] = 1;
        $SwitchMap$com$don$frame$manager$BaseHttpManager$Mode$[BaseHttpManager.Mode.TEST.ordinal()] = 2;
        $SwitchMap$com$don$frame$manager$BaseHttpManager$Mode$[BaseHttpManager.Mode.OFFICIAL.ordinal()] = 3;
        $SwitchMap$com$don$frame$manager$BaseHttpManager$Mode$$ = new int[BaseHttpManager.Mode.values().length];
        $SwitchMap$com$don$frame$manager$BaseHttpManager$Mode$$[BaseHttpManager.Mode.LOCAL.ordinal()] = 1;
        $SwitchMap$com$don$frame$manager$BaseHttpManager$Mode$$[BaseHttpManager.Mode.TEST.ordinal()] = 2;
        $SwitchMap$com$don$frame$manager$BaseHttpManager$Mode$$[BaseHttpManager.Mode.OFFICIAL.ordinal()] = 3;
        $SwitchMap$com$don$frame$manager$BaseHttpManager$Mode$$$ = new int[BaseHttpManager.Mode.values().length];
        $SwitchMap$com$don$frame$manager$BaseHttpManager$Mode$$$[BaseHttpManager.Mode.LOCAL.ordinal()] = 1;
        $SwitchMap$com$don$frame$manager$BaseHttpManager$Mode$$$[BaseHttpManager.Mode.TEST.ordinal()] = 2;
        $SwitchMap$com$don$frame$manager$BaseHttpManager$Mode$$$[BaseHttpManager.Mode.OFFICIAL.ordinal()] = 3;
        $SwitchMap$com$don$frame$manager$BaseHttpManager$Mode$$$$ = new int[BaseHttpManager.Mode.values().length];
        $SwitchMap$com$don$frame$manager$BaseHttpManager$Mode$$$$[BaseHttpManager.Mode.LOCAL.ordinal()] = 1;
        $SwitchMap$com$don$frame$manager$BaseHttpManager$Mode$$$$[BaseHttpManager.Mode.TEST.ordinal()] = 2;
        $SwitchMap$com$don$frame$manager$BaseHttpManager$Mode$$$$[BaseHttpManager.Mode.OFFICIAL.ordinal()] = 3;
    }
}
