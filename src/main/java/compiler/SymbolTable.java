package compiler;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * A stack of scopes mapping names to values. A new table holds one scope; the innermost scope is
 * the one most recently pushed.
 */
public class SymbolTable<T> {
    /**
     * Scopes are pushed and popped at the head, so iteration runs from the innermost scope
     * outwards, which findRec relies on.
     */
    private LinkedList<Map<String, T>> scopes = new LinkedList<>();

    public SymbolTable() {
        push();
    }

    public void push() {
        scopes.push(new LinkedHashMap<>());
    }

    public void pop() {
        // Every pop must match a push. Popping the constructor's scope leaves peek returning null,
        // and put or find then throw.
        scopes.pop();
    }

    public void put(String name, T value) {
        // A name put twice in one scope keeps the later value but its first position in getAll.
        scopes.peek().put(name, value);
    }

    /**
     * Looks the name up in the innermost scope only.
     */
    public T find(String name) {
        return scopes.peek().get(name);
    }

    /**
     * Looks the name up in every scope, from the innermost outwards.
     */
    public T findRec(String name) {
        for (Map<String, T> scope : scopes) {
            // containsKey is used rather than get, so a name mapped to null in an inner scope
            // hides the outer ones and gives null.
            if (scope.containsKey(name)) {
                return scope.get(name);
            }
        }
        return null;
    }

    /**
     * Returns the values of the innermost scope in the order they were put.
     */
    public List<T> getAll() {
        return new ArrayList<>(scopes.peek().values());
    }
}
