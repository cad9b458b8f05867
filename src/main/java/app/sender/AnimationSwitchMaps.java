/*
 * Holds lookup tables that turn enum constants into small case numbers for switch statements. Each
 * array is sized by its enum's values().length, indexed by a constant's ordinal(), and filled once
 * in the static initializer when the class is first used. A switch reads table[e.ordinal()] and
 * branches on the stored number, so the case numbers stay fixed even if the enum constants are
 * reordered. Entries that are never assigned keep the int default 0, which no listed case uses
 * because numbering starts at 1.
 */
package app.sender;

import ui.views.support.TintedView;

/**
 * 枚举 switch 语句使用的序号映射表
 */
@SuppressWarnings("WeakerAccess")
public final class AnimationSwitchMaps {
    /**
     * Indexed by TintedView.ButtonStyle ordinals. The static block numbers all 18 listed constants
     * 1 through 18 in the order written, not in declaration order, so NO_OVERRIDE maps to 18
     * wherever it sits in the enum.
     */
    public static final int[] $SwitchMap$app$sender$style$ButtonStyle$Theme = new int[TintedView.ButtonStyle.values().length];
    /**
     * Not set here but in the static block. As a blank static final it must be assigned there
     * exactly once before the class finishes initializing.
     */
    public static final int[] $SwitchMap$app$sender$style$ButtonStyle$Shape;
    public static final int[] $SwitchMap$app$sender$style$ButtonStyle$Shape$;
    /**
     * This and the six tables after it are separate arrays with the same contents: INSTANT maps to
     * 1 and ANIMATE to 2, and any further AnimationType constant stays 0.
     */
    public static final int[] $SwitchMap$app$sender$AnimationMode;
    public static final int[] $SwitchMap$app$sender$AnimationMode$;
    public static final int[] $SwitchMap$app$sender$AnimationMode$$;
    public static final int[] $SwitchMap$app$sender$AnimationMode$$$;
    public static final int[] $SwitchMap$app$sender$AnimationMode$$$$;
    public static final int[] $SwitchMap$app$sender$AnimationMode$$$$$;
    public static final int[] $SwitchMap$app$sender$AnimationMode$$$$$$;

    static {
        // The ButtonStyle table is allocated in its field initializer, which runs before this
        // block, so writing into it here is valid.
        $SwitchMap$app$sender$style$ButtonStyle$Theme[TintedView.ButtonStyle.AMBER.ordinal()] = 1;
        $SwitchMap$app$sender$style$ButtonStyle$Theme[TintedView.ButtonStyle.CANCEL.ordinal()] = 2;
        $SwitchMap$app$sender$style$ButtonStyle$Theme[TintedView.ButtonStyle.CANCEL_STRONGER.ordinal()] = 3;
        $SwitchMap$app$sender$style$ButtonStyle$Theme[TintedView.ButtonStyle.DARKER.ordinal()] = 4;
        $SwitchMap$app$sender$style$ButtonStyle$Theme[TintedView.ButtonStyle.DEFAULT_STYLE.ordinal()] = 5;
        $SwitchMap$app$sender$style$ButtonStyle$Theme[TintedView.ButtonStyle.DIMMED.ordinal()] = 6;
        $SwitchMap$app$sender$style$ButtonStyle$Theme[TintedView.ButtonStyle.OPAQUE.ordinal()] = 7;
        $SwitchMap$app$sender$style$ButtonStyle$Theme[TintedView.ButtonStyle.OPAQUE_INVERSE.ordinal()] = 8;
        $SwitchMap$app$sender$style$ButtonStyle$Theme[TintedView.ButtonStyle.SPLASHSCREEN_CANCEL.ordinal()] = 9;
        $SwitchMap$app$sender$style$ButtonStyle$Theme[TintedView.ButtonStyle.SPLASHSCREEN_THEMABLE_NEUTRAL.ordinal()] = 10;
        $SwitchMap$app$sender$style$ButtonStyle$Theme[TintedView.ButtonStyle.THEMABLE_DEFAULT.ordinal()] = 11;
        $SwitchMap$app$sender$style$ButtonStyle$Theme[TintedView.ButtonStyle.THEMABLE_NEUTRAL.ordinal()] = 12;
        $SwitchMap$app$sender$style$ButtonStyle$Theme[TintedView.ButtonStyle.THEMABLE_NEUTRAL_OUTLINE.ordinal()] = 13;
        $SwitchMap$app$sender$style$ButtonStyle$Theme[TintedView.ButtonStyle.THEMABLE_OPAQUE.ordinal()] = 14;
        $SwitchMap$app$sender$style$ButtonStyle$Theme[TintedView.ButtonStyle.THEMABLE_VISUALIZATION.ordinal()] = 15;
        $SwitchMap$app$sender$style$ButtonStyle$Theme[TintedView.ButtonStyle.VALIDATE.ordinal()] = 16;
        $SwitchMap$app$sender$style$ButtonStyle$Theme[TintedView.ButtonStyle.WHITE_TRANSLUSCENT.ordinal()] = 17;
        $SwitchMap$app$sender$style$ButtonStyle$Theme[TintedView.ButtonStyle.NO_OVERRIDE.ordinal()] = 18;
        // Each remaining table is allocated just before its entries are written. Swapping that
        // order would write into a null field and fail class initialization.
        $SwitchMap$app$sender$style$ButtonStyle$Shape = new int[TintedView.ButtonShape.values().length];
        // Only OVAL is listed, so every other ButtonShape ordinal reads 0 in this table. A lookup
        // for ROUNDED gives 0 here, while the next table gives 2.
        $SwitchMap$app$sender$style$ButtonStyle$Shape[TintedView.ButtonShape.OVAL.ordinal()] = 1;
        $SwitchMap$app$sender$style$ButtonStyle$Shape$ = new int[TintedView.ButtonShape.values().length];
        // Numbers four shapes 1 to 4. OVAL is absent from this table and reads 0, the reverse of
        // the table above.
        $SwitchMap$app$sender$style$ButtonStyle$Shape$[TintedView.ButtonShape.SLIGHTLY_ROUNDED.ordinal()] = 1;
        $SwitchMap$app$sender$style$ButtonStyle$Shape$[TintedView.ButtonShape.ROUNDED.ordinal()] = 2;
        $SwitchMap$app$sender$style$ButtonStyle$Shape$[TintedView.ButtonShape.ROUNDER.ordinal()] = 3;
        $SwitchMap$app$sender$style$ButtonStyle$Shape$[TintedView.ButtonShape.DEFAULT_SHAPE.ordinal()] = 4;
        // Sized from AnimationType.values().length so that every ordinal is a valid index and a
        // lookup never goes out of bounds.
        $SwitchMap$app$sender$AnimationMode = new int[AnimationType.values().length];
        $SwitchMap$app$sender$AnimationMode[AnimationType.INSTANT.ordinal()] = 1;
        $SwitchMap$app$sender$AnimationMode[AnimationType.ANIMATE.ordinal()] = 2;
        $SwitchMap$app$sender$AnimationMode$ = new int[AnimationType.values().length];
        $SwitchMap$app$sender$AnimationMode$[AnimationType.INSTANT.ordinal()] = 1;
        $SwitchMap$app$sender$AnimationMode$[AnimationType.ANIMATE.ordinal()] = 2;
        $SwitchMap$app$sender$AnimationMode$$ = new int[AnimationType.values().length];
        $SwitchMap$app$sender$AnimationMode$$[AnimationType.INSTANT.ordinal()] = 1;
        $SwitchMap$app$sender$AnimationMode$$[AnimationType.ANIMATE.ordinal()] = 2;
        $SwitchMap$app$sender$AnimationMode$$$ = new int[AnimationType.values().length];
        $SwitchMap$app$sender$AnimationMode$$$[AnimationType.INSTANT.ordinal()] = 1;
        $SwitchMap$app$sender$AnimationMode$$$[AnimationType.ANIMATE.ordinal()] = 2;
        $SwitchMap$app$sender$AnimationMode$$$$ = new int[AnimationType.values().length];
        $SwitchMap$app$sender$AnimationMode$$$$[AnimationType.INSTANT.ordinal()] = 1;
        $SwitchMap$app$sender$AnimationMode$$$$[AnimationType.ANIMATE.ordinal()] = 2;
        $SwitchMap$app$sender$AnimationMode$$$$$ = new int[AnimationType.values().length];
        $SwitchMap$app$sender$AnimationMode$$$$$[AnimationType.INSTANT.ordinal()] = 1;
        $SwitchMap$app$sender$AnimationMode$$$$$[AnimationType.ANIMATE.ordinal()] = 2;
        $SwitchMap$app$sender$AnimationMode$$$$$$ = new int[AnimationType.values().length];
        $SwitchMap$app$sender$AnimationMode$$$$$$[AnimationType.INSTANT.ordinal()] = 1;
        $SwitchMap$app$sender$AnimationMode$$$$$$[AnimationType.ANIMATE.ordinal()] = 2;
    }
}
