/*
 * Builds a table of percentages per read name and sample. Each sample file adds counts, keyed by
 * its name columns, into a shared map of [sample][column] arrays. makeExpressionMatrix2D walks the
 * samples of sampleString in order ('#' separates groups, ':' separates samples) and fills the map
 * through setCount2D with a running sample index. It then filters each name with
 * checkMinExpression2D and writes 100 times a chosen count column divided by the reference column.
 */
package velsaNix;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Map;

import libs.IO;
import libs.Read;

public class IsoRatios {

	/**
	 * Counts the groups in which every sample's reference count (column 0) is at least minRC.
	 * Index walks the samples in the same order that setCount2D filled them. For example, 'a:b#c'
	 * with reference counts 5, 12 and 20 and minRC 10 gives 1.
	 */
	public static int checkMinExpression2D(double[][] count, String sampleString, double minRC){
		int countSamplesOverThreshold=0;
		String[] primarySplit=sampleString.split("#");
		int index=0;
		for(String prim : primarySplit){
			String[] secSplit = prim.split(":");
			boolean check=true;
			for(String sp : secSplit){					
				if(count[index][0]<minRC){
					check=false;
				}
				index++;
			}
			if(check){countSamplesOverThreshold++;}
		}
		return countSamplesOverThreshold;
	}

	/**
	 * Reads one sample file into row index of each name's [size][index2.length] array, where the
	 * name joins the nameColumns values with '#'. Returns false only when a later name column lies
	 * beyond a line's fields. A missing or unreadable file only warns and returns true, leaving
	 * that sample's counts at 0.
	 */
	public static boolean setCount2D(String file, Map<String,double[][]> count, int index, int[] index2, int size, boolean hasHeader, int[] nameColumns){
		try {
			BufferedReader reader = new BufferedReader(new FileReader(file));
			String line= null;
			if(hasHeader){reader.readLine();}
			while((line=reader.readLine())!=null){		
				String[] f = line.split("\t");
				String key="";
				StringBuilder sb = new StringBuilder(f[nameColumns[0]]);
				for(int i=1;i<nameColumns.length;i++){
					if(nameColumns[i]>=f.length){
						reader.close();
						System.out.println("The name columns are not in an accepted range, i.e. the column does not exist!");
						return false;
					}
					sb.append("#"+f[nameColumns[i]]);
				}
				key=sb.toString();

				if(count.containsKey(key)){
					for(int i=0;i<index2.length;i++){
						if(count.get(key)[index][i]>0){continue;} //we take the first occurrence of a name!
						double c=Double.parseDouble(f[index2[i]]);
						count.get(key)[index][i]=c;
					}
				}else{
					// There is one row per sample across all groups, so each name's array is
					// allocated once and filled in by later samples.
					double[][] t = new double[size][index2.length];
					for(int i=0;i<index2.length;i++){
						double c=Double.parseDouble(f[index2[i]]);
						t[index][i]=c;
					}
					count.put(key, t);
				}
			}

			reader.close();
		} catch(FileNotFoundException e){
			IO.warning("File not found "+file + " in setCounts");
			return true;

		}catch (IOException e) {
			IO.warning("Cannot access "+file + " in setCounts");
			return true;
		}
		return true;
	}

	/**
	 * rcCol[0] is the denominator column. rcCol[1] is the numerator for every group, unless rcCol
	 * has more than two entries, in which case group k uses rcCol[k+1]. Returns false if
	 * setCount2D rejects the name columns or the output cannot be written.
	 */
	public static boolean makeExpressionMatrix2D(String path, String sampleString, String file, String output, double minRC, int[] rcCol, boolean hasHeader, String folder, int[] nameColumns, String sampleDesc){
		String header="";
		Map<String,double[][]> count = new Hashtable<String,double[][]>();
		String[] primarySplit=sampleString.split("#");
		int size = DEutil.getNumberOfSamples(sampleString);

		int i=0;
		for(String prim : primarySplit){
			String[] secSplit = prim.split(":");
			for(String dir : secSplit){
				String fn = path+File.separator+dir+File.separator+file;
				if(folder!=null){
					fn= path+File.separator+dir+File.separator+folder+File.separator+file;
				}
				//The header will be only taken from the last one!
				header=Read.getHeader(fn);

				boolean check = setCount2D(fn, count, i, rcCol, size, hasHeader, nameColumns);
				if(!check){
					return false;
				}
				i++;
			}
		}


		try {
			BufferedWriter writer = new BufferedWriter(new FileWriter(output));

			String[] desc= sampleDesc.split("\t");

			String[] head = header.split("\t");
			writer.write("name");
			int cc=0;
			int j=1;
			for(String prim : primarySplit){
				String[] secSplit = prim.split(":");

				for(String sec : secSplit){
					// Each column title is the part of the sample description before '|', plus the
					// header name of that sample's numerator column.
					writer.write("\t"+desc[cc].split("\\|")[0]+"_"+head[rcCol[j]]);
					cc++;
				}
				if(rcCol.length>2){
					j++;
				}
			}
			writer.write("\n");
			for(String read : count.keySet()){
				
				//Keep only reads where all samples of at least one condition reach minRC
				int conditionNr=checkMinExpression2D(count.get(read), sampleString, minRC);
				if(conditionNr>0){

					StringBuilder sb = new StringBuilder();
					// '#' in the name key is written as '+'.
					sb.append(read.replace("#", "+"));
					cc=0;
					j=1;
					
					boolean check=true;
					for(String prim : primarySplit){	
						String[] secSplit = prim.split(":");

						for(String sec : secSplit){
							if((count.get(read)[cc][j]>0) && (count.get(read)[cc][0]>0)){

							}else{
								check=false;
							}
							// For example, a numerator of 50 and a reference of 200 give 25.0. A
							// zero count still produces a value here, but check then keeps the row
							// from being written.
							double out = ((100.0*count.get(read)[cc][j])/count.get(read)[cc][0]);
							sb.append("\t"+out);
							cc++;
						
						}
						if(rcCol.length>2){
							j++;
						}
					}
					if(check){
						writer.write(sb.toString()+"\n");
					}

				}
			}
			writer.close();

		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}



}
