/*
 * Package-private holder for a mutable count and limit, both starting at zero; the setters store
 * any value unchecked.
 */
package app.audio;

class Counter {
    private int count;
    private int limit = 0;

    Counter() {
        count = 0;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int value) {
        this.count = value;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int value) {
        this.limit = value;
    }
}
