package app.cache;

import java.util.Map;

/**
 * Entries kept in insertion order in a doubly linked list. Each node's linkedEntry is the entry
 * inserted just before it, or null for the first.
 */
public class CacheBase<K, V> {
    private Node<K, V> start;
    private Node<K, V> end;

    /**
     * Finds the node of key by walking the list; subclasses may look it up faster.
     */
    protected Node<K, V> getNode(K key) {
        Node<K, V> node = start;
        while (node != null && !node.key.equals(key)) {
            node = node.next;
        }
        return node;
    }

    /**
     * Appends a new node for key at the end of the list.
     */
    protected Node<K, V> createNode(K key, V value) {
        Node<K, V> node = new Node<>(key, value);
        if (end == null) {
            start = node;
        } else {
            end.next = node;
            node.linkedEntry = end;
        }
        end = node;
        return node;
    }

    /**
     * Keeps an existing mapping and returns its value; only an absent key is added.
     */
    public V put(K key, V value) {
        Node<K, V> existing = getNode(key);
        if (existing != null) {
            return existing.value;
        }
        createNode(key, value);
        return null;
    }

    /**
     * Unlinks the node of key and returns its value, or null when key is absent.
     */
    public V remove(K key) {
        Node<K, V> node = getNode(key);
        if (node == null) {
            return null;
        }
        Node<K, V> previous = (Node<K, V>) node.linkedEntry;
        if (previous == null) {
            start = node.next;
        } else {
            previous.next = node.next;
        }
        if (node.next == null) {
            end = previous;
        } else {
            node.next.linkedEntry = previous;
        }
        return node.value;
    }

    public static class Node<K, V> implements Map.Entry<K, V> {
        final K key;
        V value;
        Map.Entry<K, V> linkedEntry;
        Node<K, V> next;

        Node(K key, V value) {
            this.key = key;
            this.value = value;
        }

        @Override
        public K getKey() {
            return key;
        }

        @Override
        public V getValue() {
            return value;
        }

        @Override
        public V setValue(V value) {
            throw new UnsupportedOperationException("An entry's value is kept once put");
        }
    }
}
