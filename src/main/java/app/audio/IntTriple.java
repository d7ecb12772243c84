/*
 * Holds three int values, each set through its own setter, and each starts at zero.
 */
package app.audio;

public class IntTriple {

    private int first;
    private int second;
    private int third;

    public void setFirst(int first) {
        this.first = first;
    }

    public void setSecond(int second) {
        this.second = second;
    }

    public void setThird(int third) {
        this.third = third;
    }
}
