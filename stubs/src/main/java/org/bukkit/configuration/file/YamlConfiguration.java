// Stand-in of the Bukkit API (not the real one): a configuration kept in a YAML file through SnakeYAML.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.inventory.ItemStack;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;

public class YamlConfiguration extends FileConfiguration {

	/** The file's configuration; a missing or broken file gives an empty one. */
	public static YamlConfiguration loadConfiguration(File file) {
		YamlConfiguration config = new YamlConfiguration();
		if (file.exists()) {
			try {
				config.load(file);
			} catch (IOException | InvalidConfigurationException e) {
				System.err.println("Cannot load " + file + ": " + e);
			}
		}
		return config;
	}

	@Override
	public void save(File file) throws IOException {
		file.getParentFile().mkdirs();
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		try (Writer out = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
			new Yaml(options).dump(toYaml(map), out);
		}
	}

	@Override
	public void load(File file) throws IOException, InvalidConfigurationException {
		try (Reader in = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
			load(in);
		}
	}

	@SuppressWarnings("unchecked")
	public void load(Reader in) throws InvalidConfigurationException {
		Object data;
		try {
			data = new Yaml().load(in);
		} catch (YAMLException e) {
			throw new InvalidConfigurationException("Not valid YAML", e);
		}
		if (data != null && !(data instanceof Map)) {
			throw new InvalidConfigurationException("Top level is not a map", null);
		}
		map.clear();
		if (data != null) {
			map.putAll((Map<String, Object>) fromYaml(data));
		}
	}

	private static Object toYaml(Object value) {
		// Only ItemStack is turned into a map, and lists are not walked; Bukkit's
		// YamlConfiguration writes every ConfigurationSerializable, inside lists too.
		if (value instanceof ItemStack) {
			return toYaml(((ItemStack) value).serialize());
		}
		if (value instanceof Map) {
			Map<String, Object> out = new LinkedHashMap<String, Object>();
			for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
				out.put(String.valueOf(e.getKey()), toYaml(e.getValue()));
			}
			return out;
		}
		return value;
	}

	/** Keys come back as strings, and a map marked as an item stack as an ItemStack. */
	private static Object fromYaml(Object value) {
		if (value instanceof List) {
			List<Object> out = new ArrayList<Object>();
			for (Object o : (List<?>) value) {
				out.add(fromYaml(o));
			}
			return out;
		}
		if (!(value instanceof Map)) {
			return value;
		}
		Map<String, Object> out = new LinkedHashMap<String, Object>();
		for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
			out.put(String.valueOf(e.getKey()), fromYaml(e.getValue()));
		}
		// Only ItemStack is rebuilt from a marked map; Bukkit rebuilds any registered
		// ConfigurationSerializable class.
		return ItemStack.class.getName().equals(out.get(ItemStack.SERIAL_KEY)) ? ItemStack.deserialize(out) : out;
	}
}
