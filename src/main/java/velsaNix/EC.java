/*
 * Computes log2 expression changes (EC) of one isomiR type between sample groups and writes them
 * as tab-separated tables. Groups come from Vars.grpString, split on '#' into groups and on ':'
 * into sample directories. Each sample's isomiR file is read by getCanonicalAndIsoMiR or by its
 * per-microRNA variant, which both yield counts as [total reads, exact reads, tag reads]. The
 * three drivers loop over every group pair i<j, collect EC values with the two add overloads, and
 * hand them to writeOut, writeOutPaired or writeOutPerElement. Output files are named after
 * Vars.desc or after group numbers.
 */
package velsaNix;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

import libs.IO;
import libs.IsoMiR;
import libs.Write;

import org.apache.commons.math3.stat.StatUtils;
import org.apache.commons.math3.stat.inference.TTest;

public class EC {

	/**
	 * Paired mode matches sample ii of group i with sample ii of group j, and puts all EC values
	 * of one tag, across sample pairs, into one list under that tag. Returns false when there are
	 * fewer than two groups or when two groups differ in size; files already written for earlier
	 * group pairs are kept.
	 */
	public static boolean makeECstatPerSamplePaired(String path, String isoMiRFile, String folder, String[] tags, String outbase, Set<String> microRNAspecies, boolean header, boolean canonical){
		String[] primarySplit=Vars.grpString.split("#");
		if(primarySplit.length<2){
			return false;
		}

		String folderFile = folder + File.separator + isoMiRFile;
		// With a null folder, the isoMiR file lies directly in each sample directory rather than
		// in a subfolder.
		if(folder==null){
			folderFile=isoMiRFile;
		}

		for (int i = 0; i < primarySplit.length-1; i++) {
			for (int j = i+1; j < primarySplit.length; j++) {
				String[] group1=primarySplit[i].split(":");
				String[] group2=primarySplit[j].split(":");
				if(group1.length!=group2.length){
					IO.warning("The group "+(i+1)+" and the group "+(j+1)+" do not have the same size. All groups must have the same size as this is a paired setup.");

					return false;
				}

				Map<String,List<Double>> map = new Hashtable<String,List<Double>>();
				StringBuilder sb = null;
				for(String tag : tags){
					sb = new StringBuilder();
					for (int ii = 0; ii < group1.length; ii++) {						
						int[] gr1 = getCanonicalAndIsoMiR(path + File.separator + group1[ii] + File.separator + folderFile, tag,microRNAspecies, header);
						int[] gr2 = getCanonicalAndIsoMiR(path + File.separator + group2[ii] + File.separator + folderFile, tag,microRNAspecies, header);

						if(canonical){
							// Sample pairs failing this check add neither a value nor a header
							// column, so the columns stay aligned with the values. All four counts
							// must be positive, so the log is finite.
							if(gr1[2]>0 && gr2[1]>0 && gr1[1]>0 && gr2[2]>0){
								// EC = log2((iso2/can2)/(iso1/can1)). For example, group1 with
								// canonical 100 and isomiR 20 and group2 with canonical 50 and
								// isomiR 40 give log2(4000/1000) = 2, a fourfold higher isomiR
								// share in group 2.
								double ec = Math.log((double)gr2[2]*(double)gr1[1]/((double)gr1[2]*(double)gr2[1]))/Math.log(2);
								add(map, tag, ec);
								sb.append("\t" + ii + "-" + ii);
								System.out.println("comparison: "+ii+"-"+ii+" "+ec);
							}

						}else{
							// Non-canonical mode uses index 0 as the reference instead of exact
							// reads; index 0 is the summed read count from column 2.
							if(gr1[2]>0 && gr2[0]>0 && gr1[0]>0 && gr2[2]>0){	
								double ec = Math.log((double)gr2[2]*(double)gr1[0]/((double)gr1[2]*(double)gr2[0]))/Math.log(2);
								add(map, tag, ec);
								sb.append("\tEC:"+ group2[ii]+ "/" + group1[ii]);
							}
						}
					}
				}
				// The header line must be written first, because writeOutPaired then appends one
				// line per tag. The header carries the labels collected while looping over the
				// last tag in tags.
				Write.writeString(outbase+"_"+Vars.desc[i]+"_VS_"+Vars.desc[j]+".txt", "isomiR_type" + sb.toString(), false);
				writeOutPaired(outbase+"_"+Vars.desc[i]+"_VS_"+Vars.desc[j]+".txt", map);
			}

		}
		return true;

	}
	


	//paired EC per microRNA: one table per tag and group pair, one EC column per sample pair
	public static boolean makeECstatPerSamplePairedPerElement(String path, String isoMiRFile, String folder, String[] tags, String outbase, Set<String> microRNAspecies, boolean header, boolean canonical){
		String[] primarySplit=Vars.grpString.split("#");
		if(primarySplit.length<2){
			return false;
		}

		String folderFile = folder + File.separator + isoMiRFile;
		if(folder==null){
			folderFile=isoMiRFile;
		}

		// Tag is the outer loop, so every tag gets its own file for each group pair.
		for(String tag : tags){
			for (int i = 0; i < primarySplit.length-1; i++) {
				for (int j = i+1; j < primarySplit.length; j++) {
					String[] group1=primarySplit[i].split(":");
					String[] group2=primarySplit[j].split(":");
					if(group1.length!=group2.length){
						IO.warning("The group "+(i+1)+" and the group "+(j+1)+" do not have the same size. All groups must have the same size as this is a paired setup.");
						return false;
					}

					// Each microRNA maps to an array with one slot per sample pair. A slot stays
					// 0.0 when the microRNA is missing from either sample or has a zero count, and
					// writeOutPerElement later uses that 0.0 to drop the microRNA.
					Map<String,double[]> map = new Hashtable<String,double[]>();

					StringBuilder sb = new StringBuilder();
					for (int ii = 0; ii < group1.length; ii++) {						
						Map<String,int[]> gr1 = getCanonicalAndIsoMiRPerElement(path + File.separator + group1[ii] + File.separator + folderFile, tag,microRNAspecies, header);
						Map<String,int[]> gr2 = getCanonicalAndIsoMiRPerElement(path + File.separator + group2[ii] + File.separator + folderFile, tag,microRNAspecies, header);

						// Only microRNAs present in both samples of a pair are compared.
						for(String microRNA: gr1.keySet()){							
							if(gr2.containsKey(microRNA)){
								if(canonical){
									if(gr1.get(microRNA)[2]>0 && gr2.get(microRNA)[1]>0 && gr1.get(microRNA)[1]>0 && gr2.get(microRNA)[2]>0){
										double ec = Math.log((double)gr2.get(microRNA)[2]*(double)gr1.get(microRNA)[1]/((double)gr1.get(microRNA)[2]*(double)gr2.get(microRNA)[1]))/Math.log(2);
										add(map, microRNA, ec, ii, group1.length);
									}
								}else{
									if(gr1.get(microRNA)[2]>0 && gr2.get(microRNA)[0]>0 && gr1.get(microRNA)[0]>0 && gr2.get(microRNA)[2]>0){	
										double ec = Math.log((double)gr2.get(microRNA)[2]*(double)gr1.get(microRNA)[0]/((double)gr1.get(microRNA)[2]*(double)gr2.get(microRNA)[0]))/Math.log(2);
										add(map, microRNA, ec, ii, group1.length);
									}
								}
							}
						}
						// The label is appended for every sample pair, even when no microRNA gave
						// a value, so the header columns line up with the fixed array slots.
						sb.append("\tEC_"+ group2[ii]+ "/" + group1[ii]);
					}
					writeOutPerElement(outbase+"_"+Vars.desc[i]+"_VS_"+Vars.desc[j]+"_"+tag+".txt", map, sb.toString());
				}

			}
		}
		return true;

	}

	/**
	 * Writes one row per microRNA: the mean, the population variance of its EC values, the p-value
	 * of a one-sample t-test against 0, and then the raw values. Rows with any zero value are
	 * skipped, and so are rows with fewer than two values, since the t-test needs at least two
	 * observations.
	 */
	public static void writeOutPerElement(String file, Map<String,double[]> map, String sampleStr){
		try {
			TTest t= new TTest();
			BufferedWriter writer = new BufferedWriter(new FileWriter(file));
			writer.write("microRNA\tmeanEC\tstdDev EC\tp-value"+sampleStr+"\n");

			for (String microRNA : map.keySet()) {
				double[] values = map.get(microRNA);
				if(!checkValues(values)){continue;}
				double mean = StatUtils.mean(values);
				if(values.length>=2){
				double variance = StatUtils.populationVariance(values,mean);
				double pv=t.tTest(0, values);
				writer.write(microRNA+"\t"+mean+"\t"+variance+"\t"+pv);
					for(double d : values){
						writer.write("\t"+d);
					}
				writer.write("\n");
				}
			}

			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}


	/**
	 * Returns false if any entry is exactly 0.0, and true for an empty array. Slots left unfilled
	 * by the indexed add are 0.0, so this rejects microRNAs that lack a value for some sample
	 * pair.
	 */
	public static boolean checkValues(double [] test){
		for(double d : test){
			if(d==0){
				return false;
			}
		}
		return true;
	}


	/**
	 * Unpaired variant that always uses canonical mode. It compares sample ii of group i with the
	 * samples of group j from index ii onward, and keeps the 'ii-jj' labels per tag in headermap
	 * for writeOut. Files are named by 1-based group numbers.
	 */
	public static boolean makeECstatPerSample(String path, String isoMiRFile, String folder, String[] tags, String outbase, Set<String> microRNAspecies, boolean header){
		String[] primarySplit=Vars.grpString.split("#");
		if(primarySplit.length<2){
			return false;
		}

		String folderFile = folder + File.separator + isoMiRFile;
		if(folder==null){
			folderFile=isoMiRFile;
		}
		for (int i = 0; i < primarySplit.length-1; i++) {
			for (int j = i+1; j < primarySplit.length; j++) {
				String[] group1=primarySplit[i].split(":");
				String[] group2=primarySplit[j].split(":");
				Map<String,List<Double>> map = new Hashtable<String,List<Double>>();
				Map<String,String> headermap = new Hashtable<String,String>();
				for(String tag : tags){
					StringBuilder sb = new StringBuilder();
					for (int ii = 0; ii < group1.length; ii++) {
						// Because jj starts at ii, two samples per group give the pairs 0-0, 0-1
						// and 1-1.
						for (int jj = ii; jj < group2.length; jj++) {
							int[] gr1 = getCanonicalAndIsoMiR(path + File.separator + group1[ii] + File.separator + folderFile, tag,microRNAspecies, header);
							int[] gr2 = getCanonicalAndIsoMiR(path + File.separator + group2[jj] + File.separator + folderFile, tag,microRNAspecies, header);

							if(gr1[2]>0 && gr2[1]>0 && gr1[1]>0 && gr2[2]>0){
								double ec = Math.log((double)gr2[2]*(double)gr1[1]/((double)gr1[2]*(double)gr2[1]))/Math.log(2);
								add(map, tag, ec);
								sb.append("\t" + ii + "-" + jj);
							}
						}
					}
					headermap.put(tag, sb.toString());
				}

				writeOut(outbase+"_"+(i+1)+"_"+(j+1)+".txt", map, headermap);
			}

		}
		return true;

	}

	/**
	 * Opens the file in append mode so that the header line written before it stays. Each tag
	 * becomes one line of tab-separated EC values, in the map's iteration order.
	 */
	public static void writeOutPaired(String file, Map<String,List<Double>> map){
		try {
			BufferedWriter writer = new BufferedWriter(new FileWriter(file, true));
			for (String tag : map.keySet()) {
				writer.write(tag);
				for(double d : map.get(tag)){
					writer.write("\t"+d);
				}
				writer.write("\n");
			}
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes the file afresh with, for each tag, a line with the tag and its comparison labels,
	 * followed by the line of values.
	 */
	public static void writeOut(String file, Map<String,List<Double>> map, Map<String,String> headerMap){
		try {
			BufferedWriter writer = new BufferedWriter(new FileWriter(file));
			for (String tag : map.keySet()) {
				writer.write(tag + headerMap.get(tag)+ "\n");
				writer.write(tag);
				for(double d : map.get(tag)){
					writer.write("\t"+d);
				}
				writer.write("\n");
			}
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}


	/**
	 * Appends the value to the key's list, creating the list on first use.
	 */
	public static void add(Map<String,List<Double>> map, String key, Double value){
		if(map.containsKey(key)){
			map.get(key).add(value);
		}else{
			List<Double> t = new ArrayList<Double>();
			t.add(value);
			map.put(key, t);
		}
	}
	
	/**
	 * Stores the value at a fixed slot of the key's array, allocating a zero-filled array of
	 * length size on first use. A second value for the same key and index overwrites the first.
	 */
	public static void add(Map<String,double[]> map, String key, double value, int index, int size){
		if(map.containsKey(key)){
			map.get(key)[index] = value;
		}else{
			double[] t = new double[size];
			t[index] = value;
			map.put(key, t);
		}
	}


	/**
	 * Sums over the rows of one sample file whose column 0 starts with a three-character prefix
	 * found in microRNAspecies; a null set keeps every row. Column 2 gives total reads, and the
	 * isomiR description in column 7 gives the 'exact' count and the count for tag. Returns
	 * [total, exact, tag], where a missing key adds 0. If the file cannot be read, the stack trace
	 * is printed and the sums read so far are returned.
	 */
	public static int[] getCanonicalAndIsoMiR(String file, String tag, Set<String> microRNAspecies, boolean header){
		int canonicalTotal=0;
		int isoMiRtotal=0;
		int rcTotal=0;
		try {
			BufferedReader reader = new BufferedReader(new FileReader(file));
			String line=null;
			if(header){reader.readLine();}
			while((line=reader.readLine())!=null){
				String[] f = line.split("\t");
				String spec = f[0].substring(0,3);
				if(microRNAspecies!=null && !microRNAspecies.contains(spec)){continue;}

				int rc = Integer.parseInt(f[2]);
				Map<String,String> isomap = IsoMiR.makeIsoMirMap(f[7]);

				double v=0;
				double e=0;
				if(isomap.containsKey(tag)){
					v=Double.parseDouble(isomap.get(tag));
				}
				if(isomap.containsKey("exact")){
					e=Double.parseDouble(isomap.get("exact"));
				}
				
				// The compound assignment casts each double sum back to int.
				canonicalTotal+=e;
				isoMiRtotal+=v;
				rcTotal+=rc;

			}
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		int[] back = new int[3];
		back[0]=rcTotal;
		back[1]=canonicalTotal;
		back[2]=isoMiRtotal;
		return back;
	}

	/**
	 * Parses rows the same way as getCanonicalAndIsoMiR, but keeps one [total, exact, tag] array
	 * per microRNA name from column 0. Counts are parsed as integers, and when a name repeats only
	 * its first row is kept.
	 */
	public static Map<String,int[]> getCanonicalAndIsoMiRPerElement(String file, String tag, Set<String> microRNAspecies, boolean header){
		Map<String,int[]> back= new Hashtable<String,int[]>();
		try {
			BufferedReader reader = new BufferedReader(new FileReader(file));
			String line=null;
			if(header){reader.readLine();}
			while((line=reader.readLine())!=null){
				String[] f = line.split("\t");
				String spec = f[0].substring(0,3);
				if(microRNAspecies!=null && !microRNAspecies.contains(spec)){continue;}
				int rc = Integer.parseInt(f[2]);
				Map<String,String> isomap = IsoMiR.makeIsoMirMap(f[7]);
				int v=0;
				int e=0;		
				if(isomap.containsKey(tag)){
					v=Integer.parseInt(isomap.get(tag));
				}
				if(isomap.containsKey("exact")){
					e=Integer.parseInt(isomap.get("exact"));
				}

				int[] cc = new int[3];
				cc[0]=rc;
				cc[1]=e;
				cc[2]=v;
				if(!back.containsKey(f[0])){
					back.put(f[0], cc);
				}
			}
			reader.close();

		} catch (IOException e) {
			e.printStackTrace();
		}
		return back;
	}


}
