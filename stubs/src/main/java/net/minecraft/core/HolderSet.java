// Stand-in for Minecraft's HolderSet: a set of registry entries; Named is the member list of a tag.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.tags.TagKey;

public interface HolderSet<T> {
    final class Named<T> implements HolderSet<T> {
        private final TagKey<T> key;
        private final List<Holder<T>> members = new ArrayList<>();

        Named(TagKey<T> key) {
            this.key = key;
        }

        public TagKey<T> key() {
            return key;
        }

        void add(Holder<T> holder) {
            if (!members.contains(holder)) {
                members.add(holder);
            }
        }

        public boolean contains(Holder<T> holder) {
            return members.contains(holder);
        }
    }
}
