package com.valleren.zq;

/** Index of the resources this package reads, each bound to its R value. */
public final class AppResources {

    public static final class StyleAttrs {
        public static final int[] FunItemView = R.styleable.FunItemView;
        public static final int[] LabelView = R.styleable.LabelView;
        public static final int[] PersonView = R.styleable.PersonView;
        public static final int[] filterView = R.styleable.filterView;
        public static final int[] line_attr = R.styleable.line_attr;
        public static final int[] vote = R.styleable.vote;
    }
}
