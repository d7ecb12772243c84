/*
 * Pairs a value with a flag recording whether one was given.
 */
package app.audio;

/**
 * A substitute for java.util.Optional
 */
public class OptionalValue<T>{
    private T value;
    private boolean present;

    public OptionalValue(T item){
        value = item;
        present = true;
    }

    /**
     * Value stays null here, and isPresent reports false.
     */
    public OptionalValue(){
        present = false;
    }

    public T getValue(){
        return value;
    }

    public boolean isPresent(){
        return present;
    }
}
