/*
 * Contract for holders of a selected index, a sort index and a boolean flag, each with a setter
 * and getter.
 */
package com.application.zomato.search2;

public interface FilterState {

    public abstract void setIndex(int index);

    public abstract void setFlag(boolean flag);

    public abstract void setSortIndex(int index);

    public abstract int getSortIndex();

    public abstract int getIndex();

    public abstract boolean isFlag();

}
